/*
 * Looks up the running app's own package through PackageManager and returns the versionCode
 * recorded for it. Flags 0 requests no extra package data.
 */
package com.talmero.notifiCAtion.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionReader {

	/**
	 * The version code of the installed app, as the manifest gives it.
	 */
	public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	}
}
