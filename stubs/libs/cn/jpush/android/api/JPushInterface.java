// Stand-in for the JPush client: the push service can't be had here. It never connects; the registration id
// is a UUID made on the device at the first call and kept in SharedPreferences ("jpush").
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	public static void init(Context context) {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static boolean getConnectionState(Context context) {
		return false;
	}

	public static synchronized String getRegistrationID(Context context) {
		SharedPreferences sp = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
		String id = sp.getString("registrationID", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("registrationID", id).commit();
		}
		return id;
	}
}
