/*
 * Manages the file_types lookup table of category names and their generated _id keys.
 * insertDefaultFileTypes writes five category names, and queryFileTypeIds reads back every _id.
 * DownloadSettings uses those ids to seed one setting per network type and file type. Each write
 * or read method takes an optional open database and falls back to the helper singleton when it is
 * null.
 */
package com.talmero.notifiCAtion.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talmero.notifiCAtion.Services.DatabaseHelper;

import java.util.ArrayList;

public class FileTypes {

    private static final String logTag = FileTypes.class.getSimpleName();
    Context context;

    public FileTypes(Context context) {
        this.context = context;
    }

    /**
     * Returns a new array of the five literal ids on every call; it does not read the table.
     */
    public static int[] getDefaultTypeIds() {
        int defaultTypeIds[] = {1, 2, 3, 4, 5};
        return defaultTypeIds;
    }

    /**
     * Returns the new row id, or -1 on failure; a null database means the helper singleton's
     * writable handle is used.
     */
    public long insertFileType(SQLiteDatabase database, ContentValues values) {
        if (database == null)
            database = DatabaseHelper.getInstance(context).getWritableDatabase();
        long id = database.insert("file_types", null, values);
        return id;

    }

    /**
     * Inserts the names in list order, one row each, and ignores the returned ids, so a failed
     * insert is silent.
     */
    public void insertDefaultFileTypes(SQLiteDatabase database) {
        ArrayList<String> types = new ArrayList<String>();
        types.add("Documents");
        types.add("Images");
        types.add("Audio");
        types.add("Video");
        types.add("Compressed Files");

        for (int i = 0; i < types.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("file_type", types.get(i));
            insertFileType(database, values);
        }
    }

    /**
     * Sizes the result from the cursor's row count and fills it in cursor order with j as the
     * write index. With no rows it returns the empty array from the start, never null.
     */
    public int[] queryFileTypeIds(SQLiteDatabase database) {
        if (database == null)
            database = DatabaseHelper.getInstance(context).getWritableDatabase();

        int[] fileTypeIds = {};
        String query = "SELECT " + "_id" + " FROM " + "file_types";
        Cursor cursor = database.rawQuery(query, null);
        int j = 0;
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                fileTypeIds = new int[cursor.getCount()];
                while (!cursor.isAfterLast()) {
                    fileTypeIds[j] = cursor.getInt(cursor.getColumnIndex("_id"));
                    j++;
                    cursor.moveToNext();
                }
            }
        }
        cursor.close();

        return fileTypeIds;
    }

}
