/*
 * Static wrapper for View.postOnAnimation, a call that needs API level 16.
 */
package com.minerix.xiner.imageview.multipoint;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
	public static void postOnAnimation(View v, Runnable postedCommand)
    {
        v.postOnAnimation(postedCommand);
    }
}
