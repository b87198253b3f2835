package com.talmero.notifiCAtion.Services;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Static helpers providing device and application information.
 */
public class DeviceInfo {

	/**
	 * Returns the manufacturer's central unit serial number.
	 * 
	 * @return The manufacturer's central unit serial number, blank string if not available.
	 */
	@SuppressLint("NewApi")
	public static String getDeviceSerial() {
		String serial;
		// Newer Android releases report "unknown" here, which becomes a blank string below.
		serial = Build.SERIAL;

		// Treat an "unknown" serial as not available
		if(serial.contains("unknown")) serial = "";	

		return serial;
	}

	/**
	 * Returns the device IMEI, or a blank string without READ_PHONE_STATE permission.
	 */
	public static String getDeviceId( Context context ) {
		String imei = "";
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );		

		// Only if READ_PHONE_STATE is granted
		if( PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission( context, Manifest.permission.READ_PHONE_STATE ) ) {
			// Can still return null, for example on devices without telephony.
			imei = telephonyManager.getDeviceId();
		}

		return imei;
	}

	/**
	 * Returns the version code of the .apk in which this source is contained
	 */
	public static String getAppVersionCode( Context context ) {
		String appVersionCode = null;
		try {
			// Null is returned if the package lookup fails.
			appVersionCode = String.valueOf( context.getPackageManager().getPackageInfo( context.getPackageName(), 0 ).versionCode );
		} 
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appVersionCode;
	}

	/**
	 * Returns the version name of the .apk in which this source is contained
	 */
	public static String getAppVersionName( Context context ) {
		String appVersionName = null;
		try {
			// Null is returned if the package lookup fails.
			appVersionName =  context.getPackageManager().getPackageInfo( context.getPackageName(), 0 ).versionName;
		} 
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appVersionName;
	}
	
	/**
	 * Returns the name of the first account on the device that looks like an
	 * e-mail address, or null if there is none.
	 */
	public static String getAccountEmail( Context context ) {
		String accountEmail = null;
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get( context ).getAccounts();

		for ( Account account : accounts ) {			
			// The whole account name must match Patterns.EMAIL_ADDRESS; the first match in
			// AccountManager order wins.
			if ( emailPattern.matcher( account.name ).matches() ) {
				accountEmail = account.name;
				break;
			}
		}

		return accountEmail;
	}

	/**
	 * Returns the phone number of the device, falling back to the SIM serial
	 * number when no number is available; blank string if neither is.
	 */
	public static String getPhoneNumber( Context context ) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );
		String deviceNumber = "";

		// Only if READ_PHONE_STATE is granted
		if( PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission( context, Manifest.permission.READ_PHONE_STATE ) ) {
			deviceNumber = telephonyManager.getLine1Number();
			}	

		if( deviceNumber == null )
			deviceNumber = "";

		// Null or empty numbers fall back to the SIM serial. Without the permission both lookups
		// are skipped and a blank is returned.
		if( deviceNumber.length() <= 0 ) {
			if( PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission( context, Manifest.permission.READ_PHONE_STATE ) ) {
				// Callers can't tell whether a phone number or a SIM serial came back.
				deviceNumber = telephonyManager.getSimSerialNumber();
			}	

			if( deviceNumber == null )
				deviceNumber = "";
		}

		return deviceNumber;
	}
}
