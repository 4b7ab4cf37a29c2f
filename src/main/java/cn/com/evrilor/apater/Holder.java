/*
 * Holds the two views of a province list row so recycled rows skip repeated lookups.
 */
package cn.com.evrilor.apater;

import android.widget.RelativeLayout;
import android.widget.TextView;

class Holder{
		RelativeLayout mainRelativeLayout;
		TextView cityName;
	}
