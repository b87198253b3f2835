/*
 * Reads and writes rows of the reminder_master table through the shared database handed out by
 * DatabaseHelper.getInstance. Every method fetches that helper and a writable database anew into
 * the dbHelper and database fields before its statement, so the fields hold only the last handle
 * used and the methods can be called in any order. The two query methods copy each row into a
 * Bundle keyed by the column-name constants, with _id and remind_in_advance as ints and the rest
 * as strings.
 */
package com.talmero.notifiCAtion;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import com.talmero.notifiCAtion.Services.DatabaseHelper;

import java.util.ArrayList;

public class ReminderDatabaseHelper {
	Context context;
	public ReminderDatabaseHelper(Context context) {
		this.context = context;
	}
	private static String TAG = "ReminderMaster";
	public static String TABLE_NAME = "reminder_master";
	public static String COLUMN_ID = "_id";
	public static String COLUMN_NAME = "reminder_name";
	public static String COLUMN_START_DATE = "start_date";
	public static String COLUMN_REMIND_IN_ADVANCE = "remind_in_advance";
	public static String COLUMN_FREQUENCY = "frequency";
	public static String COLUMN_END_DATE = "end_date";
	public static String COLUMN_ALARM_STATUS = "alarm_status";
	SQLiteDatabase database;
	DatabaseHelper dbHelper;

	// ---------------- Reminder Master -----------------
	public int getLastId() {
		dbHelper = DatabaseHelper.getInstance(this.context);
		database = dbHelper.getWritableDatabase();
		// MAX yields one row even for an empty table, holding NULL in that case; aliasing it to id
		// lets getColumnIndex find the column.
		Cursor ls_lastid = database.rawQuery("SELECT MAX(_id) as id from reminder_master", null);
		int li_lastId=0;
		if(ls_lastid.moveToFirst() && ls_lastid.getCount()>0) {
			li_lastId = ls_lastid.getInt(ls_lastid.getColumnIndex("id"));
		}
		ls_lastid.close();
		return li_lastId;
	}

	/**
	 * Returns the row id that SQLiteDatabase.insert reports for the new row, or -1 if the insert
	 * failed; keys in insertValues must match the column constants.
	 */
	public long insertReminder(ContentValues insertValues) {
		dbHelper = DatabaseHelper.getInstance(this.context);
		database = dbHelper.getWritableDatabase();
		long li_lastId = database.insert(TABLE_NAME, null, insertValues);
		return li_lastId;
	}

	/**
	 * Returns a list rather than a single Bundle; the list is empty when no row has the given id.
	 */
	public ArrayList<Bundle> getReminderById(int li_id) {
		dbHelper = DatabaseHelper.getInstance(this.context);
		database = dbHelper.getWritableDatabase();
		Bundle lb_reminder;
		ArrayList<Bundle> al_reminder = new ArrayList<Bundle>();
		// The id is written into the SQL text as a number, and the statement is logged at verbose
		// level before it runs.
		String ls_sql = "SELECT * FROM "+TABLE_NAME+" WHERE "+COLUMN_ID+" = "+li_id;
		Log.v(TAG, "ls_sql :"+ls_sql);
		Cursor cur_reminder = database.rawQuery(ls_sql, null);	
		// Rows are read by position from 0 to getCount() minus one, so the list keeps the cursor's
		// order.
		for(int i=0;i<cur_reminder.getCount();i++){
			cur_reminder.moveToPosition(i);
			lb_reminder = new Bundle();
			lb_reminder.putInt(COLUMN_ID, cur_reminder.getInt(cur_reminder.getColumnIndex(COLUMN_ID)));
			lb_reminder.putString(COLUMN_NAME, cur_reminder.getString(cur_reminder.getColumnIndex(COLUMN_NAME)));
			lb_reminder.putString(COLUMN_START_DATE, cur_reminder.getString(cur_reminder.getColumnIndex(COLUMN_START_DATE)));
			lb_reminder.putString(COLUMN_END_DATE, cur_reminder.getString(cur_reminder.getColumnIndex(COLUMN_END_DATE)));
			lb_reminder.putString(COLUMN_FREQUENCY, cur_reminder.getString(cur_reminder.getColumnIndex(COLUMN_FREQUENCY)));
			lb_reminder.putInt(COLUMN_REMIND_IN_ADVANCE, cur_reminder.getInt(cur_reminder.getColumnIndex(COLUMN_REMIND_IN_ADVANCE)));
			lb_reminder.putString(COLUMN_ALARM_STATUS, cur_reminder.getString(cur_reminder.getColumnIndex(COLUMN_ALARM_STATUS)));
			al_reminder.add(lb_reminder);
		}		
		cur_reminder.close();
		return al_reminder;
	}
	
	public void updateStartDate(int li_id, String ls_newDate) {
		dbHelper = DatabaseHelper.getInstance(this.context);
		database = dbHelper.getWritableDatabase();
		
		// Only the new date is bound through the ? placeholder; the id is placed in the SQL text.
		String ls_temp = "UPDATE "+TABLE_NAME+" SET "+COLUMN_START_DATE+" = ? WHERE "+COLUMN_ID+" = "+li_id;
		database.execSQL(ls_temp, new Object[]{ls_newDate});
	}

	/**
	 * ls_where is passed with no selection arguments, so it must hold literal values; a null
	 * clause makes update change every row of the table.
	 */
	public void updateReminder(ContentValues lv_insertValues, String ls_where) {
		dbHelper = DatabaseHelper.getInstance(this.context);
		database = dbHelper.getWritableDatabase();
		database.update(TABLE_NAME, lv_insertValues, ls_where, null);
	}

	public ArrayList<Bundle> getAllReminders() {
		dbHelper = DatabaseHelper.getInstance(this.context);
		database = dbHelper.getWritableDatabase();
		Bundle lb_reminder;
		ArrayList<Bundle> al_reminder = new ArrayList<Bundle>();
		// Rows sort by alarm_status descending first, then by start_date ascending among rows with
		// the same status.
		String ls_sql = "SELECT * FROM "+TABLE_NAME+" ORDER BY "+COLUMN_ALARM_STATUS+" DESC, "+COLUMN_START_DATE+" ASC ";
		Cursor cur_reminder = database.rawQuery(ls_sql, null);
		for(int i=0;i<cur_reminder.getCount();i++){
			cur_reminder.moveToPosition(i);
			lb_reminder = new Bundle();
			lb_reminder.putInt(COLUMN_ID, cur_reminder.getInt(cur_reminder.getColumnIndex(COLUMN_ID)));
			lb_reminder.putString(COLUMN_NAME, cur_reminder.getString(cur_reminder.getColumnIndex(COLUMN_NAME)));
			lb_reminder.putString(COLUMN_START_DATE, cur_reminder.getString(cur_reminder.getColumnIndex(COLUMN_START_DATE)));
			lb_reminder.putString(COLUMN_END_DATE, cur_reminder.getString(cur_reminder.getColumnIndex(COLUMN_END_DATE)));
			lb_reminder.putString(COLUMN_FREQUENCY, cur_reminder.getString(cur_reminder.getColumnIndex(COLUMN_FREQUENCY)));
			lb_reminder.putInt(COLUMN_REMIND_IN_ADVANCE, cur_reminder.getInt(cur_reminder.getColumnIndex(COLUMN_REMIND_IN_ADVANCE)));
			lb_reminder.putString(COLUMN_ALARM_STATUS, cur_reminder.getString(cur_reminder.getColumnIndex(COLUMN_ALARM_STATUS)));
			al_reminder.add(lb_reminder);
		}		
		cur_reminder.close();
		return al_reminder;
	}

	public void deleteReminder(int li_reminderId) {
		dbHelper = DatabaseHelper.getInstance(this.context);
		database = dbHelper.getWritableDatabase();
		// Deleting an id that has no row changes nothing and raises no error.
		String ls_temp = "DELETE FROM "+TABLE_NAME+" WHERE "+COLUMN_ID+" = "+li_reminderId;
		database.execSQL(ls_temp);
	}
	
	public void updateAlarmStatus(int li_reminderId, String ls_alarmStatus) {
		dbHelper = DatabaseHelper.getInstance(this.context);
		database = dbHelper.getWritableDatabase();
		// The status is bound through the placeholder, so the logged SQL shows ? instead of the
		// value.
		String ls_temp = "UPDATE "+TABLE_NAME+" SET "+COLUMN_ALARM_STATUS+" = ? WHERE "+COLUMN_ID+" = "+li_reminderId;
		Log.v(TAG, "SQL: "+ls_temp);
		database.execSQL(ls_temp, new Object[]{ls_alarmStatus});
	}
}
