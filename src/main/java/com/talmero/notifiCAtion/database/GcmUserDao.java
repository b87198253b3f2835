package com.talmero.notifiCAtion.database;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talmero.notifiCAtion.Services.DatabaseHelper;
import com.talmero.notifiCAtion.Services.Logger;

/**
 * Reads and writes table gcm_users through the SQLiteDatabase from
 * DatabaseHelper.getInstance(context). Eight methods fetch the writable database on every call and
 * store it in the shared field. updateStatus, updateAppOption, exists, countActiveUsers and
 * checkAppOptions fetch it only when that field is null, so they reuse one opened earlier. Methods
 * that return a Cursor leave it open for the caller to close, while exists, countActiveUsers and
 * checkAppOptions close their own. Status 'A' marks an active user, and the active queries return
 * one row per cust_id and, when more than one is found, run again leaving out a fixed reg_id
 * value.
 */
public class GcmUserDao extends Application {
	private static String LOG_TAG = "GCMUsers";
	// Database table
	public static String TABLE_NAME = "gcm_users";
	public static String ID = "_id";
	public static String DISPLAY_NAME = "display_name";
	public static String CUST_ID = "cust_id";
	public static String MOBILE = "mobile";
	public static String OD_ID = "od_id";
	public static String EXP_DATE = "exp_date";
	public static String REG_ID = "reg_id";
	public static String STATUS = "status";
    public static String APP_OPTION = "app_option";

    Context context;
	DatabaseHelper dbHelper;
	/**
	 * Shared by all methods; any method that opens the database sets it, and the lazy methods
	 * depend on it being set or null.
	 */
	SQLiteDatabase database;
	

	public GcmUserDao(Context context) {
		this.context = context;
	}

	public Cursor queryById(long id) {
		dbHelper = DatabaseHelper.getInstance(context);
		database = dbHelper.getWritableDatabase();

		// The id is concatenated as a number and matched against _id, not cust_id.
		String query = "SELECT * FROM " + GcmUserDao.TABLE_NAME + " WHERE "
				+ ID + " = " + id;

		return database.rawQuery(query, null);
	}

	public Cursor searchByName(String searchString) {
		dbHelper = DatabaseHelper.getInstance(context);
		database = dbHelper.getWritableDatabase();

		String query = "SELECT * FROM " + GcmUserDao.TABLE_NAME + " WHERE "
				+ DISPLAY_NAME + " LIKE ? GROUP BY "
				+ CUST_ID + " ORDER BY " + DISPLAY_NAME + " ASC ";

		// The argument is bound as a LIKE pattern wrapped in %, so "ab" matches any display_name
		// containing ab; an empty string matches every non-null name, and null becomes the pattern
		// %null%.
		return database.rawQuery(query, new String[] { "%" + searchString + "%" });
	}

	public Cursor queryActiveSorted(String sortColumn, String function) {
		dbHelper = DatabaseHelper.getInstance(context);
		database = dbHelper.getWritableDatabase();

		// sortColumn and function are appended unquoted, so ("display_name", "DESC") gives ORDER
		// BY display_name DESC.
		String query = " SELECT  * FROM " + TABLE_NAME + " WHERE " + STATUS
				+ " = 'A'  GROUP BY " + CUST_ID + " ORDER BY " + sortColumn
				+ " " + function;

		Cursor c = database.rawQuery(query, null);

		// With more than one active user, leave out the placeholder registration
		if (c.getCount() > 1) {
			query = " SELECT  * FROM " + TABLE_NAME + " WHERE " + STATUS
					+ " = 'A'  AND reg_id != '2010ad20001no2010te' GROUP BY "
					+ CUST_ID + " ORDER BY " + sortColumn + " " + function;

			// The first cursor is closed before it is replaced, so only the returned cursor stays
			// open; with zero or one row the first query's cursor is returned unchanged.
			c.close();
			c = database.rawQuery(query, null);
		}
		return c;
	}

	public void deleteAll() {
		dbHelper = DatabaseHelper.getInstance(context);
		database = dbHelper.getWritableDatabase();

		// Only rows whose cust_id is not null are deleted.
		String sql = "DELETE FROM " + GcmUserDao.TABLE_NAME + " WHERE "
				+ CUST_ID + " NOT NULL";
		database.execSQL(sql);
	}

	public void updateStatus(int id, String status) {
		if (database == null) {
			dbHelper = DatabaseHelper.getInstance(context);
			database = dbHelper.getWritableDatabase();
		}
		// The status is a bound argument, while id is concatenated and matched against cust_id, so
		// every row of that customer is updated.
		String sql = "UPDATE " + TABLE_NAME + " SET " + STATUS
				+ " = ? WHERE " + CUST_ID + " = " + id;
		Logger.log(LOG_TAG, "SQL: " + sql);

		database.execSQL(sql, new Object[] { status });
	}

	public void insert(ContentValues cv) {
		dbHelper = DatabaseHelper.getInstance(context);
		database = dbHelper.getWritableDatabase();
		// SQLiteDatabase.insert returns -1 on failure, and that result is discarded here.
		database.insert(TABLE_NAME, null, cv);
	}

	public void update(ContentValues cv, String where) {
		dbHelper = DatabaseHelper.getInstance(context);
		database = dbHelper.getWritableDatabase();
		// The where clause is passed without arguments, so it must carry literal values; a null
		// where updates every row.
		database.update(TABLE_NAME, cv, where, null);
	}

    /**
     * Sets app_option for every row of the customer; checkAppOptions counts only "Y" as blocked.
     */
    public void updateAppOption(String screenBlockStatus, int custId) {
        if (database == null) {
            dbHelper = DatabaseHelper.getInstance(context);
            database = dbHelper.getWritableDatabase();
        }
        String sql = "UPDATE " + TABLE_NAME + " SET " + APP_OPTION
                + " = ? WHERE " + CUST_ID + " = " + custId;
        database.execSQL(sql, new Object[] { screenBlockStatus });
        Logger.log(LOG_TAG, "update flag :" + sql);
    }

    public void insertAll(ContentValues[] cv) {
		dbHelper = DatabaseHelper.getInstance(context);
		database = dbHelper.getWritableDatabase();

		// Rows are inserted one at a time without a transaction, and a failed insert does not stop
		// the loop; a null array throws.
		for (int i = 0; i < cv.length; i++) {
			Logger.log(LOG_TAG, "In CRUD, CV@ " + i + ": " + cv[i].toString());
			database.insert(TABLE_NAME, null, cv[i]);
		}
	}

	public boolean exists(int id) {
		boolean ret = false;
		if (database == null) {
			dbHelper = DatabaseHelper.getInstance(context);
			database = dbHelper.getWritableDatabase();
		}
		// Returns true when at least one row has this cust_id, whatever its status.
		String sql = "SELECT " + CUST_ID + " FROM " + TABLE_NAME + " WHERE "
				+ CUST_ID + " = " + id;
		Cursor c = database.rawQuery(sql, null);

		if (c.getCount() > 0) {
			ret = true;
		}
		c.close();
		return ret;
	}

	public int countActiveUsers() {
		int ret = 0;
		if (database == null) {
			dbHelper = DatabaseHelper.getInstance(context);
			database = dbHelper.getWritableDatabase();
		}
		// Counts distinct active customers; for example, with active customers 5 and 7, where 7
		// has the excluded reg_id, the first count is 2, the second query runs and the result is
		// 1.
		String sql = "SELECT DISTINCT " + CUST_ID + " FROM " + TABLE_NAME
				+ " WHERE " + STATUS + " = 'A'";
		Cursor c = database.rawQuery(sql, null);

		ret = c.getCount();

		// With more than one active user, leave out the placeholder registration
		if (ret > 1) {
			sql = "SELECT DISTINCT " + CUST_ID + " FROM " + TABLE_NAME
					+ " WHERE " + STATUS
					+ " = 'A' AND reg_id != '2010ad20001no2010te'";
			c.close();
			c = database.rawQuery(sql, null);
			ret = c.getCount();
		}

		c.close();
		return ret;
	}

	public Cursor queryByRegId(String regID) {

		dbHelper = DatabaseHelper.getInstance(context);
		database = dbHelper.getWritableDatabase();

		String query = "SELECT * FROM " + GcmUserDao.TABLE_NAME + " WHERE "
				+ REG_ID + " = ?";

		return database.rawQuery(query, new String[] { regID });
	}

	public boolean checkAppOptions(int cust_id) {
		boolean screenBlocked = false;
		if (database == null) {
			dbHelper = DatabaseHelper.getInstance(context);
			database = dbHelper.getWritableDatabase();
		}
		// Only the first matching row is read; no row or a value other than "Y" gives false, and a
		// null app_option throws at equals.
		String sql = "SELECT " + APP_OPTION + " FROM "
				+ TABLE_NAME + " WHERE " + CUST_ID + " = " + cust_id;
		Cursor cursor = database.rawQuery(sql, null);
		Logger.log(LOG_TAG, "checkAppOptions :" + sql);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			String screenBlockedStatus = cursor.getString(cursor
					.getColumnIndex(APP_OPTION));
			Logger.log(LOG_TAG, "app_option :" + screenBlockedStatus);
			if (screenBlockedStatus.equals("Y")) {
				screenBlocked = true;
			}
		}
		cursor.close();
		return screenBlocked;
	}

}
