// Stand-in for ShareSDK: the sharing service can't be had here; initSDK has nothing to set up (and may be called often).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
