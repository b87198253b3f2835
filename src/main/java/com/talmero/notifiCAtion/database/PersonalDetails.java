/*
 * Reads and writes the device user's record in personal_details: registration flag, registration
 * id, mobile number, name, email and gender. insertRegistered creates a row holding only the flag,
 * and the update methods then fill the other columns. The updates have no WHERE clause, so they
 * change every row, and on an empty table they change nothing, so the insert must come first. The
 * getters read the first row, except getMobileNumber, which keeps the last one.
 */
package com.talmero.notifiCAtion.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.talmero.notifiCAtion.Services.DatabaseHelper;
import com.talmero.notifiCAtion.Services.Logger;

public class PersonalDetails {
    private static String logTag ="PersonalDetails";
    Context context;

    public static String TABLE_NAME = "personal_details";
    public static String COLUMN_ID = "_id";
    public static String COLUMN_REG_ID = "reg_id";
    public static String COLUMN_IS_REGISTERED="is_registered";
    public static String COLUMN_MOBILE_NUM="mobile_num";
    public static String COLUMN_FIRST_NAME="first_name";
    public static String COLUMN_LAST_NAME="last_name";
    public static String COLUMN_EMAIL_ID="email_id";
    public static String COLUMN_GENDER="gender";

    /**
     * Set once in the constructor; each method fetches the writable database from it and stores
     * that in the database field.
     */
    DatabaseHelper dbHelper;
    SQLiteDatabase database;

    public PersonalDetails(Context context) {
        this.context=context;
        dbHelper=DatabaseHelper.getInstance(context);

    }
    /**
     * Puts the value under the key "mob_num"; with no rows the Bundle is empty, and with several
     * rows each overwrites the last, so the final row wins.
     */
    public Bundle getMobileNumber(){
        database = dbHelper.getWritableDatabase();
        String query = "SELECT " + COLUMN_MOBILE_NUM + " FROM "+TABLE_NAME;

        Bundle info = new Bundle();
        Cursor c = database.rawQuery(query, null);
        while (c.moveToNext()) {
            String mob_num = c.getString(c.getColumnIndex(COLUMN_MOBILE_NUM));
            Logger.log(logTag, "mob_num is:" + mob_num);
            info.putString("mob_num", mob_num);
        }
        c.close();
        return info;
    }

    /**
     * Adds a new row where only is_registered is set; the other columns get their table defaults.
     * Calling it again adds another row rather than replacing the first.
     */
    public void insertRegistered(String isRegistered) {
        database = dbHelper.getWritableDatabase();
        String sql = "INSERT INTO " + TABLE_NAME + "(" + COLUMN_IS_REGISTERED + ") VALUES (?);";
        Logger.log(logTag, "PD sql: " + sql);
        database.execSQL(sql, new Object[]{isRegistered});
    }

    /**
     * Binds the four values as parameters in SET order and writes them into every row of the
     * table.
     */
    public void updatePersonalDetails(String firstName, String lastName, String emailId, String gender) {
        dbHelper=DatabaseHelper.getInstance(context);
        database = dbHelper.getWritableDatabase();
        String sql = " UPDATE " + TABLE_NAME + " SET " + COLUMN_FIRST_NAME +
                " = ?, "+COLUMN_LAST_NAME+" = ?, "+COLUMN_EMAIL_ID+
                " = ?, "+COLUMN_GENDER+" = ?;";
        Logger.log(logTag, "PD sql: " + sql);
        database.execSQL(sql, new Object[]{firstName, lastName, emailId, gender});
    }

    /**
     * Has three outcomes: "" when the table has no rows, "N" when the first row's column is NULL,
     * and otherwise the stored text.
     */
    public String getRegistrationFlag() {
        String flag = "";
        database = dbHelper.getWritableDatabase();
        String query = "SELECT " + COLUMN_IS_REGISTERED + " FROM "+TABLE_NAME;

        Cursor c = database.rawQuery(query, null);
        if(c.moveToFirst()) {
            flag = c.getString(c.getColumnIndex(COLUMN_IS_REGISTERED));
            Logger.log(logTag,"Flag is:"+flag);
        }
        if(flag == null) {
            flag ="N";
        }
        c.close();
        return flag;
    }

    /**
     * Overwrites the mobile number in every row; it changes nothing until insertRegistered has
     * created a row.
     */
    public void updateMobileNumber(String mobileNumber) {
        database = dbHelper.getWritableDatabase();
        String sql = "UPDATE " + TABLE_NAME + " SET " + COLUMN_MOBILE_NUM +
                " = ?;";
        Logger.log(logTag,"PD sql: "+sql);
        database.execSQL(sql, new Object[]{mobileNumber});
    }

    /**
     * Returns "" with no rows and "N" when the first row's reg_id is NULL, so callers cannot tell
     * an unset id from a stored "N".
     */
    public String getRegistrationId() {
        String regId = "";
        database = dbHelper.getWritableDatabase();
        String query = "SELECT " + COLUMN_REG_ID + " FROM "+TABLE_NAME;
        Cursor c = database.rawQuery(query,null);
        if(c.moveToFirst()) {
            regId = c.getString(c.getColumnIndex(COLUMN_REG_ID));
            Logger.log(logTag, "Reg ID is:"+regId);
        }
        if(regId == null) {
            regId = "N";
            Logger.log(logTag, "Reg ID is null "+regId);
        }
        c.close();
        return regId;
    }

    /**
     * SQLite's || operator yields NULL when either side is NULL, so a missing first or last name
     * makes this return null, just as an empty table does. With both names set, the result is the
     * first name, one space, then the last name.
     */
    public String getFullName() {
        String name = null;
        database = dbHelper.getWritableDatabase();
        String query = "SELECT " + COLUMN_FIRST_NAME+" || ' ' || " +COLUMN_LAST_NAME+ " AS name FROM "+TABLE_NAME;
        Cursor c = database.rawQuery(query,null);
        if(c.moveToFirst()) {
            name = c.getString(c.getColumnIndex("name"));
            Logger.log(logTag, "Name is:"+name);
        }
        c.close();
        return name;
    }
}
