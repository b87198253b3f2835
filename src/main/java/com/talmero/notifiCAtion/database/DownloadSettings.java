/*
 * Stores whether files download automatically, keyed by network type and file type id, in the
 * dl_settings table. seedDefaults reads the ids from FileTypes and writes one row for each network
 * type and file type pair, so the file_types table must be filled first. isAutoDownloadEnabled
 * then looks up one pair and turns the stored "Y"/"N" text into a boolean.
 */
package com.talmero.notifiCAtion.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talmero.notifiCAtion.Services.DatabaseHelper;
import com.talmero.notifiCAtion.Services.Logger;
import com.talmero.notifiCAtion.Services.NetworkUtils;

public class DownloadSettings {
    private static final String logTag = DownloadSettings.class.getSimpleName();

    private Context context;
    /**
     * Opened lazily by isAutoDownloadEnabled and kept for later calls; the insert methods use
     * their own parameter instead.
     */
    private SQLiteDatabase database;

    public DownloadSettings(Context context) {
        this.context = context;
    }

    /**
     * Uses the caller's handle when one is given and falls back to the helper singleton only on
     * null; returns the new row id, or -1 if the insert fails.
     */
    public long insertSetting(SQLiteDatabase database, ContentValues values) {
        if (database == null) {
            database = DatabaseHelper.getInstance(context).getWritableDatabase();
        }

        long id = database.insert("dl_settings", null, values);
        return id;
    }



    /**
     * Writes the cross product of the two network types and every stored file type id, all with
     * the same flag. For example, five file types give 2 × 5 = 10 rows. An empty file_types table
     * yields an empty id array, so nothing is inserted.
     */
    public void seedDefaults(SQLiteDatabase database, boolean autoDL) {
        String autoDLString = autoDL ? "Y" : "N";

        int[] networkTypes = {NetworkUtils.TYPE_MOBILE, NetworkUtils.TYPE_WIFI};
        int[] fileTypeIds = new FileTypes(context).queryFileTypeIds(database);

        ContentValues values = new ContentValues();
        for (int i = 0; i < networkTypes.length; i++) {
            int networkType = networkTypes[i];
            for (int j = 0; j < fileTypeIds.length; j++) {
                values.put("network_type", networkType);
                values.put("file_type_id", fileTypeIds[j]);
                values.put("auto_dl", autoDLString);
                insertSetting(database, values);
                // One ContentValues object is reused, so it is cleared after each insert to start
                // the next row empty.
                values.clear();
            }
        }
    }

    /**
     * Returns false when no row matches; if several rows match, the loop keeps the flag of the
     * last one read.
     */
    public boolean isAutoDownloadEnabled(int networkType, int fileTypeId) {

        boolean isEnabled = false;

        if (database == null)
            database = DatabaseHelper.getInstance(context).getWritableDatabase();

        String query = "SELECT " + "auto_dl" + " FROM " + "dl_settings" +
                " WHERE " + "network_type" + " = " + networkType + " AND " + "file_type_id" + " = " + fileTypeId;
        Logger.log(logTag, "SELECT SQL: " + query);
        Cursor cursor = database.rawQuery(query, null);

        if (cursor.moveToFirst() && cursor.getCount() > 0) {

            while (!cursor.isAfterLast()) {
                isEnabled = cursor.getString(cursor.getColumnIndex("auto_dl")).equals("Y");
                cursor.moveToNext();
            }
        }
        cursor.close();
        return isEnabled;
    }

}
