/*
 * Reads and writes the messages table through the shared DatabaseHelper instance, one short method
 * per query. getMessages gives the chat screen one sender's messages in id order. countByRegId and
 * markRead track which of those messages are unread, and updateAttachment stores a downloaded
 * file's path on its row. messageExists and getMaxMsgId look rows up by the server_msg_id column.
 */
package com.talmero.notifiCAtion.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.talmero.notifiCAtion.Services.DatabaseHelper;

import java.util.ArrayList;

/**
 * The messages table: the accountants' messages received on this device, one row each. A message
 * is unread until its chat is opened.
 */
public class MessageColumns {

	/**
	 * The SQL below is built from these names, while server_msg_id, server_msg_time and
	 * order_status are written out literally.
	 */
	public static String TABLE_NAME = "messages";
	public static String ID = "_id";
	public static String SENDER = "sender";
	public static String SUBJECT = "subject";
	public static String RECEIVED_AT = "received_at";
	public static String CATEGORY = "category";
	public static String BODY = "body";
	public static String IS_READ = "is_read";
	public static String IS_ARCHIVED = "is_archived";
	public static String ATTACHMENT = "attachment";
	public static String DIRECTION = "direction";
	public static String SENDER_REG_ID = "sender_reg_id";
	public static String HEADER_MESSAGE = "header_message";
	public static String DATE = "date";
	public static String TIME = "time";

	// A row is unread while is_read is not "Y".
	private static String UNREAD = "(" + IS_READ + " IS NULL OR " + IS_READ + " != 'Y')";

	/**
	 * Kept only to reach DatabaseHelper's shared instance on each call.
	 */
	Context context;

	public MessageColumns(Context context) {
		this.context = context;
	}

	private SQLiteDatabase getDatabase() {
		// Every method asks for the writable database afresh, and none of them closes it.
		return DatabaseHelper.getInstance(context).getWritableDatabase();
	}

	public long insertMessage(ContentValues values) {
		// Returns the new row id, or -1 when the insert fails.
		return getDatabase().insert(TABLE_NAME, null, values);
	}

	public boolean messageExists(String msgId) {
		Cursor cursor = getDatabase().rawQuery("SELECT " + ID + " FROM " + TABLE_NAME
				+ " WHERE server_msg_id = ?", new String[] { msgId });
		// Any count above zero answers true, so duplicate server ids still count as present.
		boolean exists = cursor.getCount() > 0;
		cursor.close();
		return exists;
	}

	/**
	 * The largest server message id stored, or null when no message has one.
	 */
	public String getMaxMsgId() {
		// MAX over no rows, or over only nulls, gives one row holding null, which getString
		// returns as null.
		Cursor cursor = getDatabase().rawQuery("SELECT MAX(server_msg_id) FROM " + TABLE_NAME, null);
		String maxMsgId = null;
		if (cursor.moveToFirst()) {
			maxMsgId = cursor.getString(0);
		}
		cursor.close();
		return maxMsgId;
	}

	/**
	 * The number of that sender's unread messages.
	 */
	public int countByRegId(String regId) {
		Cursor cursor = getDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE "
				+ SENDER_REG_ID + " = ? AND " + UNREAD, new String[] { regId });
		// COUNT(*) always yields exactly one row, so moveToFirst needs no check.
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	/**
	 * Removes that sender's messages that carry no server message id: the local copies that a
	 * restored history replaces.
	 */
	public void deleteMessages(String regId) {
		// A blank server id is treated like a missing one.
		getDatabase().delete(TABLE_NAME, SENDER_REG_ID + " = ? AND (server_msg_id IS NULL OR server_msg_id = '')",
				new String[] { regId });
	}

	/**
	 * That sender's messages in the order they arrived, each as a Bundle keyed by column name, with
	 * is_read as a boolean.
	 */
	public ArrayList<Bundle> getMessages(String regId) {
		ArrayList<Bundle> messages = new ArrayList<Bundle>();
		// The extra unread column evaluates UNREAD per row as 1 or 0, so a NULL is_read counts as
		// unread.
		Cursor cursor = getDatabase().rawQuery("SELECT *, " + UNREAD + " AS unread FROM " + TABLE_NAME
				+ " WHERE " + SENDER_REG_ID + " = ? ORDER BY " + ID + " ASC", new String[] { regId });
		while (cursor.moveToNext()) {
			Bundle message = new Bundle();
			message.putLong(ID, cursor.getLong(cursor.getColumnIndex(ID)));
			message.putString(HEADER_MESSAGE, cursor.getString(cursor.getColumnIndex(HEADER_MESSAGE)));
			message.putString(ATTACHMENT, cursor.getString(cursor.getColumnIndex(ATTACHMENT)));
			message.putString(DATE, cursor.getString(cursor.getColumnIndex(DATE)));
			message.putString(TIME, cursor.getString(cursor.getColumnIndex(TIME)));
			message.putLong("server_msg_id", cursor.getLong(cursor.getColumnIndex("server_msg_id")));
			message.putString("server_msg_time", cursor.getString(cursor.getColumnIndex("server_msg_time")));
			message.putString("order_status", cursor.getString(cursor.getColumnIndex("order_status")));
			// is_read comes out true only when unread is 0, that is, when the stored value is
			// exactly "Y".
			message.putBoolean(IS_READ, cursor.getInt(cursor.getColumnIndex("unread")) == 0);
			messages.add(message);
		}
		cursor.close();
		return messages;
	}

	public void markRead(String regId) {
		ContentValues values = new ContentValues();
		values.put(IS_READ, "Y");
		// All of that sender's rows are set to "Y" in one update, already-read ones included.
		getDatabase().update(TABLE_NAME, values, SENDER_REG_ID + " = ?", new String[] { regId });
	}

	public void updateAttachment(long id, String path) {
		ContentValues values = new ContentValues();
		values.put(ATTACHMENT, path);
		// Matches by the local row id, not the server id.
		getDatabase().update(TABLE_NAME, values, ID + " = ?", new String[] { String.valueOf(id) });
	}
}
