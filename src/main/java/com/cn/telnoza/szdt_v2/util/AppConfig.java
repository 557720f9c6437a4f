/*
 * Holds app-wide static references to views, an activity and two ID strings that other code can
 * set and read.
 */
package com.cn.telnoza.szdt_v2.util;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

public class AppConfig {

	public static GridView GRID;
	public static TextView TV_AUDIO;
	public static Activity COMMUNITYMAKEWISHACTIVITY;
	public static View TXT;
	public static String CONTACTID;
	public static String CONTACTTID;
}
