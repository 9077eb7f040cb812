/*
 * Stateless static helpers that work through a Context. They read the app's version and the Wi-Fi
 * connection info, build dialogs and toasts, convert dp to pixels and launch other installed apps.
 */
package com.cyveren.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import com.cyveren.lib.util.Logger;

public class Common {

	/**
	 * The manifest's versionName, or "" if the package can't be read.
	 */
	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.w(e);
			return "";
		}
	}

	public static String getMacAddress(Context context) {
		// The WifiManager is taken from the application context. getConnectionInfo reports on the
		// current Wi-Fi connection.
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getConnectionInfo().getMacAddress();
	}

	public static AlertDialog.Builder builder(Context context) {
		return new AlertDialog.Builder(context);
	}

	public static void showToast(Context context, String message, int duration) {
		Toast.makeText(context, message, duration).show();
	}

	/**
	 * Common shows no progress dialog of its own (the screens use BaseActivity's), so there is
	 * nothing for it to close.
	 */
	public static void dismissProgress() {
	}

	public static int dp2Px(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 3 dp at density
		// 1.5 is 4.5, plus 0.5 gives 5.0, so the result is 5 rather than 4.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Starts the installed app whose package name is given. False when no such app can be
	 * launched.
	 */
	public static boolean openApp(Context context, String packageName) {
		// getLaunchIntentForPackage gives null when the package is not installed or has no
		// launcher activity; that is the false case.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			return false;
		}
		// NEW_TASK lets the start work when context is not an Activity, such as the application
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}
}
