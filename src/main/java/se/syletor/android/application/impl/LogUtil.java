/*
 * Logging helpers with one tag: d drops its message, and e logs it after the class's simple name.
 */
package se.syletor.android.application.impl;

import android.util.Log;

public class LogUtil {

	public final static String TAG = "se.syletor.android";
	
	
	
	public static void d(Class<?> clazz, String message) {
	}
	
	public static void e(Class<?> clazz, String message) {
		Log.e(TAG, clazz.getSimpleName() + ": " + message);
	}
	
}
