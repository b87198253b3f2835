/*
 * Opens the app's SQLite database adnote.db through one shared helper whose schema version follows
 * the app's version code. A fresh database gets all tables created plus default file types,
 * download settings and tax-calendar events. A version rise runs the asset scripts
 * sql/upgrade-N.sql for each N above the old version up to the new one, then refreshes device info
 * and stores the new version in preferences. The static appContext, set by the constructor, is how
 * the scripts and seeders reach assets.
 */
package com.talmero.notifiCAtion.Services;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.talmero.notifiCAtion.ReminderDatabaseHelper;
import com.talmero.notifiCAtion.RegisterActivity;
import com.talmero.notifiCAtion.utils.AssetLineReader;
import com.talmero.notifiCAtion.utils.AssetLister;
import com.talmero.notifiCAtion.utils.VersionReader;
import com.talmero.notifiCAtion.database.DownloadSettings;
import com.talmero.notifiCAtion.database.FileTypes;
import com.talmero.notifiCAtion.database.GcmUserDao;
import com.talmero.notifiCAtion.database.MessageColumns;
import com.talmero.notifiCAtion.database.PersonalDetails;
import com.talmero.notifiCAtion.database.TaxCalendar;

import java.io.IOException;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Created on the first getInstance call and returned by every later one.
	 */
	private static DatabaseHelper instance = null;

	/**
	 * Set by each constructor call; runUpgradeScripts, executeScript and the seeders read assets
	 * through it, so they need a constructed helper.
	 */
	public static Context appContext;

	// Default DB version; getInstance replaces it with the app's version code
	static int dbVersion = 2;
	
	RegisterActivity registerActivity;
	
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	

	/**
	 * SQLiteOpenHelper compares this version with the stored one: it calls onCreate for a new
	 * database and onUpgrade when the stored version is lower.
	 */
	public DatabaseHelper(Context context, int version) {
		super(context, "adnote.db", null, version);
		DatabaseHelper.appContext = context;
	}

	public static DatabaseHelper getInstance(Context context) {
		
		try {
			// Read on every call, but only the first call's value reaches the constructor, since
			// later calls return the existing instance.
			dbVersion = VersionReader.getVersionCode(context);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		if (instance == null) {
			instance = new DatabaseHelper(context, dbVersion);
		}
		return instance;
	}

	public void runUpgradeScripts(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			for (String sqlScript : AssetLister.list("sql", appContext.getAssets())) {
				if (sqlScript.startsWith("upgrade-")) {
					// The number sits between the prefix and the four-character suffix, e.g.
					// upgrade-12.sql gives 12, so every asset starting with upgrade- must follow
					// that form.
					int upgradeVersion = Integer.parseInt(sqlScript.substring("upgrade-".length(), sqlScript.length() - ".sql".length()));
					// Example: old 7 and new 9 run upgrade-8 and upgrade-9 and skip upgrade-7 and
					// upgrade-10, in the order the listing returns them.
					if (upgradeVersion > oldVersion && upgradeVersion <= newVersion) {
						executeScript(sqlScript, db);
					}
				}
			}
		} catch (IOException e) {
			throw new RuntimeException("Database upgrade failed", e);
		}
	}

	protected void executeScript(String sqlScript, SQLiteDatabase db) throws IOException {
		// Each string readLines returns is run as a separate statement; a failing one is logged
		// and skipped, and the rest still run.
		for (String sql : AssetLineReader.readLines("sql/" + sqlScript, appContext.getAssets())) {
			try {
				db.execSQL(sql);
			}
			catch (Exception e) {
				Log.v("DbHelper","Exception in Sql Execution " +sql);
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.log("DbHelper", "In Oncreate of DBHelper");
		// IF NOT EXISTS keeps each statement from failing when the table is already there.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + GcmUserDao.TABLE_NAME + "(" + GcmUserDao.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + GcmUserDao.CUST_ID + " INTEGER," + GcmUserDao.DISPLAY_NAME + " TEXT," + GcmUserDao.OD_ID + " INTEGER," + GcmUserDao.EXP_DATE + " TEXT," + GcmUserDao.MOBILE + " TEXT," + GcmUserDao.REG_ID + " TEXT," + GcmUserDao.APP_OPTION + " TEXT," + GcmUserDao.STATUS + " TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + PersonalDetails.TABLE_NAME + "(" + PersonalDetails.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + PersonalDetails.COLUMN_REG_ID + " TEXT," + PersonalDetails.COLUMN_IS_REGISTERED + " TEXT," + PersonalDetails.COLUMN_MOBILE_NUM + " TEXT," + PersonalDetails.COLUMN_FIRST_NAME + " TEXT," + PersonalDetails.COLUMN_LAST_NAME + " TEXT," + PersonalDetails.COLUMN_EMAIL_ID + " TEXT," + PersonalDetails.COLUMN_GENDER + " TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + MessageColumns.TABLE_NAME + "(" + MessageColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + MessageColumns.SENDER + " TEXT," + MessageColumns.SUBJECT + " TEXT," + MessageColumns.RECEIVED_AT + " TEXT," + MessageColumns.CATEGORY + " TEXT," + MessageColumns.BODY + " TEXT," + MessageColumns.IS_READ + " CHAR," + MessageColumns.IS_ARCHIVED + " CHAR,server_msg_id INTEGER,server_msg_time TEXT,order_status TEXT,product_id TEXT," + MessageColumns.ATTACHMENT + " TEXT," + MessageColumns.DIRECTION + " TEXT," + MessageColumns.SENDER_REG_ID + " TEXT," + MessageColumns.HEADER_MESSAGE + " TEXT," + MessageColumns.DATE + " TEXT," + MessageColumns.TIME + " TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS file_types(_id INTEGER PRIMARY KEY AUTOINCREMENT,file_type TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS dl_settings(_id INTEGER PRIMARY KEY AUTOINCREMENT,network_type INT,file_type_id INT,auto_dl TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TaxCalendar.TABLE_NAME + "(" + TaxCalendar.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + TaxCalendar.COLUMN_DATE + " DATE," + TaxCalendar.COLUMN_DESCRIPTION + " TEXT," + TaxCalendar.COLUMN_CATEGORY + " TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + ReminderDatabaseHelper.TABLE_NAME + "(" + ReminderDatabaseHelper.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + ReminderDatabaseHelper.COLUMN_NAME + " TEXT," + ReminderDatabaseHelper.COLUMN_START_DATE + " DATE," + ReminderDatabaseHelper.COLUMN_END_DATE + " DATE," + ReminderDatabaseHelper.COLUMN_REMIND_IN_ADVANCE + " INTEGER," + ReminderDatabaseHelper.COLUMN_FREQUENCY + " TEXT," + ReminderDatabaseHelper.COLUMN_ALARM_STATUS + " TEXT)");
		
		
		// The seeders receive db rather than opening the helper again, so they write through the
		// connection being created.
		FileTypes fileTypes = new FileTypes(appContext);
		fileTypes.insertDefaultFileTypes(db);

		DownloadSettings settings = new DownloadSettings(appContext);
		settings.seedDefaults(db, true);
		
		TaxCalendar taxCalendar = new TaxCalendar(appContext);
		taxCalendar.insertDefaultEvents(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.log("DbHelper", "upgrade database from {} to {}" + oldVersion + " to " + newVersion);
		// The scripts run first, so the device-info update and the stored version happen only if
		// no IOException aborted the upgrade.
		runUpgradeScripts(db, oldVersion, newVersion);
		
		registerActivity = new RegisterActivity();
		registerActivity.updateDeviceInfo(appContext);
		
		// Store the new version code
		prefs = appContext.getSharedPreferences("WELCOME_NOTE", Context.MODE_PRIVATE);
		// Keeps the new version under version_code in the WELCOME_NOTE preferences; commit writes
		// it synchronously.
		prefsEditor = prefs.edit();
		prefsEditor.putInt("version_code", newVersion);
		prefsEditor.commit();
	}

}
