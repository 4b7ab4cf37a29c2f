/*
 * Stores the Context given at construction in a private field.
 */
package cn.com.evrilor.utils;

import android.content.Context;

public class PushUtil {

	private Context context;

	public PushUtil(Context context) {
		this.context=context;
	}

	public void getBreakNet() {
	}

}
