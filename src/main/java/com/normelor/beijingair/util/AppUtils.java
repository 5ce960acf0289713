/*
 * Static helpers that read the app's version name, show a short toast through one reused Toast,
 * and report whether an active network is connected.
 */
package com.normelor.beijingair.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.widget.Toast;

import com.normelor.beijingair.model.EnabledFlag;

/**
 * Application utilities
 */
public final class AppUtils {

	/**
	 * Shared by every call, so a new message replaces the text on screen instead of queuing, and
	 * the toast keeps the context of its first call.
	 */
	private static Toast toast;

	public static String getVersionName(Context context) {
		PackageInfo pinfo = null;
		try {
			pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// An empty string means the package lookup failed.
		return pinfo == null ? "" : pinfo.versionName;
	}

	public static void showToast(Context context, String text) {
		if (context == null) return;
		if (toast == null) {
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
			toast.setDuration(Toast.LENGTH_SHORT);	
		}
		toast.show();
	}

	public static EnabledFlag getNetworkState(Context context) {
		EnabledFlag enabled = new EnabledFlag();
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// The network counts as enabled only when there is an active network that is both
			// available and connected; an exception leaves the flag as new EnabledFlag() set it.
			if (info != null && info.isAvailable() && info.isConnected()) {
				enabled.setEnabled(true);
				if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					info.getTypeName();
				} else {
					String host = Proxy.getDefaultHost();
					if (host != null) {
						Proxy.getDefaultPort();
					}
					info.getExtraInfo();		
				}		
			}  else {
				enabled.setEnabled(false);			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return enabled;
	}
}
