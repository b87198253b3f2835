/*
 * Holds a fixed list of tax due events in the tax_calendar table and returns them as Bundles for
 * display. insertDefaultEvents fills the table with a hardcoded set of rows on a database handle
 * supplied by the caller. getEventsByCategory reads either every row or one category's rows,
 * sorted by the date text, and copies each row's four columns into its own Bundle. The column name
 * constants double as the Bundle keys, so readers of the returned list use the same strings as the
 * table.
 */
package com.talmero.notifiCAtion.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.talmero.notifiCAtion.Services.DatabaseHelper;

import java.util.ArrayList;

public class TaxCalendar {
    private static String logTag ="Tax_Calendar";

    /**
     * These constants are public, static and not final, so any code can reassign them, and every
     * later query and Bundle key would follow the new value.
     */
    public static String TABLE_NAME = "tax_calendar";
    /**
     * The primary column here is tc_id, not the _id used by the other tables in this package.
     */
    public static String COLUMN_ID = "tc_id";
    public static String COLUMN_DATE = "date";
    public static String COLUMN_DESCRIPTION="description";
    public static String COLUMN_CATEGORY="category";

    /**
     * Both are filled on each call to getEventsByCategory rather than in the constructor, and the
     * context passed to that method is used, not the constructor's.
     */
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    Context context;

    public TaxCalendar(Context context) {
        this.context=context;
    }

    /**
     * The literal "All" skips the WHERE clause and returns every row; any other value must equal a
     * stored category exactly, and case matters. For example, "PF" returns the twelve PF rows that
     * the default data contains, while "pf" returns an empty list. A null category throws on the
     * equals call.
     */
    public ArrayList<Bundle> getEventsByCategory(String category,Context context){
        dbHelper = DatabaseHelper.getInstance(context);
        database = dbHelper.getWritableDatabase();
        ArrayList<Bundle> eventsList = new ArrayList<Bundle>();

        String query;
        String[] selectionArgs;

        if(category.equals("All")){
            // Dates are stored as year-month-day text, so sorting the text ascending also sorts by
            // time. Rows with the same date come back in no guaranteed order.
            query = "SELECT *  FROM "+ TABLE_NAME +" ORDER BY date ASC";
            selectionArgs = null;
        }else {
            query = "SELECT *  FROM " + TABLE_NAME + " WHERE "+COLUMN_CATEGORY+" = ? ORDER BY date ASC";
            // The category is bound as a parameter rather than joined into the SQL, so quotes or
            // slashes in names such as "TDS/TCS" need no escaping.
            selectionArgs = new String[]{category};
        }
        Cursor cursor = database.rawQuery(query,selectionArgs);

        // The loop walks positions 0 to count - 1 and copies each row into a new Bundle, so the
        // list's order matches the query's date order. No matches give an empty list, not null.
        for(int i=0;i<cursor.getCount();i++){
            cursor.moveToPosition(i);
            Bundle info = new Bundle();
            // tc_id is read as an int and the other three columns as strings, so the Bundle keeps
            // the table's split between the numeric id and text fields.
            info.putInt(COLUMN_ID,cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
            info.putString(COLUMN_DATE,cursor.getString(cursor.getColumnIndex(COLUMN_DATE)));
            info.putString(COLUMN_DESCRIPTION,cursor.getString(cursor.getColumnIndex(COLUMN_DESCRIPTION)));
            info.putString(COLUMN_CATEGORY,cursor.getString(cursor.getColumnIndex(COLUMN_CATEGORY)));
            eventsList.add(info);
        }
        cursor.close();
        return eventsList;
    }

    /**
     * Runs 72 plain INSERT statements with fixed tc_id values from 1 to 72, in the same order as
     * their dates. The data uses five categories, giving 18 Service Tax, 23 TDS/TCS, 12 PF, 12 ESI
     * and 7 Income Tax rows, which adds up to 72. Each execSQL throws on failure, so a failure
     * stops the method and leaves any rows already written unless the caller wrapped the call in a
     * transaction.
     */
    public void insertDefaultEvents(SQLiteDatabase db){
        // Rows 1 to 7 form the first group: two Service Tax, three TDS/TCS, one PF and one ESI.
        // Rows 4 and 5 share a date, so their relative order in a date-sorted read is not fixed.
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (1,'2015-01-05','Deposit Service Tax of Company/Society','Service Tax')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (2,'2015-01-05','Deposit Quarterly Service Tax of Individual/Partnership firm','Service Tax')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (3,'2015-01-07','Deposit of TDS/TCS of previous month','TDS/TCS')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (4,'2015-01-15','File Quarterly Return of TDS/TCS','TDS/TCS')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (5,'2015-01-15','Last date of PF Deposit of previous month','PF')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (6,'2015-01-20','Last date of ESI Deposit of previous month','ESI')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (7,'2015-01-30','Issue Quarterly TDS/TCS Certificate (other than Salary)','TDS/TCS')");
        // Rows 8 to 11 form the shortest kind of group, with one row each for Service Tax,
        // TDS/TCS, PF and ESI. Each of the twelve groups starts with a Service Tax row.
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (8,'2015-02-05','Deposit Service Tax of Company/Society','Service Tax')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (9,'2015-02-07','Deposit of TDS/TCS of previous month','TDS/TCS')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (10,'2015-02-15','Last date of PF Deposit of previous month','PF')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (11,'2015-02-20','Last date of ESI Deposit of previous month','ESI')");
        // Rows 12 to 18 add the first Income Tax rows (14 and 17). Rows 14 and 15 share a date,
        // and so do rows 17 and 18.
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (12,'2015-03-05','Deposit Service Tax of Company/Society','Service Tax')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (13,'2015-03-07','Deposit of TDS/TCS of previous month','TDS/TCS')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (14,'2015-03-15','Deposit Advance Tax','Income Tax')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (15,'2015-03-15','Last date of PF Deposit of previous month','PF')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (16,'2015-03-20','Last date of ESI Deposit of previous month','ESI')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (17,'2015-03-31','Last Date for filing of Belated Return or Revised Return in some cases','Income Tax')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (18,'2015-03-31','Deposit Quarterly Service Tax of Individual/Partnership Firm & Monthly for Company & Society','Service Tax')");
        // Rows 19 to 25 hold three TDS/TCS rows. Rows 20 and 21 share a date but have different
        // descriptions, so a date-sorted list shows both.
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (19,'2015-04-05','Deposit Service Tax of Company/Society','Service Tax')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (20,'2015-04-07','Deposit of TDS/TCS of previous month','TDS/TCS')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (21,'2015-04-07','Deposit of 15G/15H Forms','TDS/TCS')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (22,'2015-04-15','Last date of PF Deposit of previous month','PF')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (23,'2015-04-20','Last date of ESI Deposit of previous month','ESI')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (24,'2015-04-25','File Second Half Yearly Return','Service Tax')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (25,'2015-04-30','Deposit TDS/TCS Deducted in March','TDS/TCS')");
        // Rows 26 to 32 contain four TDS/TCS entries, the most of any group, next to one Service
        // Tax, one PF and one ESI row.
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (26,'2015-05-05','Deposit Service Tax of Company/Society','Service Tax')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (27,'2015-05-07','Deposit of TDS/TCS of previous month','TDS/TCS')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (28,'2015-05-15','File Quarterly Return of TDS/TCS','TDS/TCS')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (29,'2015-05-15','Last date of PF Deposit of previous month','PF')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (30,'2015-05-20','Last date of ESI Deposit of previous month','ESI')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (31,'2015-05-30','Issue Quarterly TDS/TCS Certificate (other than Salary)','TDS/TCS')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (32,'2015-05-31','Issue Yearly TDS Certificate of Salary','TDS/TCS')");
        // Rows 33 to 37 hold one row of each of the five categories.
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (33,'2015-06-05','Deposit Service Tax of Company/Society','Service Tax')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (34,'2015-06-07','Deposit of TDS/TCS of previous month','TDS/TCS')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (35,'2015-06-15','Deposit Advance Tax Corporate Assesse','Income Tax')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (36,'2015-06-15','Last date of PF Deposit of previous month','PF')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (37,'2015-06-20','Last date of ESI Deposit of previous month','ESI')");
        // Rows 38 to 45 form one of the two largest groups, with eight rows. Rows 38 and 39 share
        // a date, and so do rows 41 and 42.
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (38,'2015-07-05','Deposit Service Tax of Company/Society','Service Tax')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (39,'2015-07-05','Deposit Quarterly Service Tax of Individual/Partnership Firm','Service Tax')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (40,'2015-07-07','Deposit of TDS/TCS of previous month','TDS/TCS')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (41,'2015-07-15','File Quarterly Return of TDS/TCS','TDS/TCS')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (42,'2015-07-15','Last date of PF Deposit of previous month','PF')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (43,'2015-07-20','Last date of ESI Deposit of previous month','ESI')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (44,'2015-07-30','Issue Quarterly TDS/TCS Certificate (other than Salary)','TDS/TCS')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (45,'2015-07-31','Last Date of Return Filing for Non-audit cases','Income Tax')");
        // Rows 46 to 49 repeat the four-row pattern of rows 8 to 11 with the same descriptions.
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (46,'2015-08-05','Deposit Service Tax of Company/Society','Service Tax')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (47,'2015-08-07','Deposit of TDS/TCS of previous month','TDS/TCS')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (48,'2015-08-15','Last date of PF Deposit of previous month','PF')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (49,'2015-08-20','Last date of ESI Deposit of previous month','ESI')");
        // Rows 50 to 55 include two Income Tax rows, 52 and 55; row 52 shares its date with the PF
        // row 53.
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (50,'2015-09-05','Deposit Service Tax of Company/Society','Service Tax')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (51,'2015-09-07','Deposit of TDS/TCS of previous month','TDS/TCS')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (52,'2015-09-15','Deposit Advance Tax','Income Tax')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (53,'2015-09-15','Last date of PF Deposit of previous month','PF')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (54,'2015-09-20','Last date of ESI Deposit of previous month','ESI')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (55,'2015-09-30','Last Date of Return Filing for Audit cases','Income Tax')");
        // Rows 56 to 63 form the other eight-row group: three Service Tax, three TDS/TCS, one PF
        // and one ESI.
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (56,'2015-10-05','Deposit Service Tax of Company/Society','Service Tax')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (57,'2015-10-05','Deposit Quarterly Service Tax of Individual/Partnership Firm','Service Tax')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (58,'2015-10-07','Deposit of TDS/TCS of previous month','TDS/TCS')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (59,'2015-10-15','File Quarterly Return of TDS/TCS','TDS/TCS')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (60,'2015-10-15','Last date of PF Deposit of previous month','PF')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (61,'2015-10-20','Last date of ESI Deposit of previous month','ESI')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (62,'2015-10-25','File First Half Yearly Return','Service Tax')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (63,'2015-10-30','Issue Quarterly TDS/TCS Certificate (other than Salary)','TDS/TCS')");
        // Rows 64 to 67 again hold one Service Tax, one TDS/TCS, one PF and one ESI row.
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (64,'2015-11-05','Deposit Service Tax of Company/Society','Service Tax')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (65,'2015-11-07','Deposit of TDS/TCS of previous month','TDS/TCS')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (66,'2015-11-15','Last date of PF Deposit of previous month','PF')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (67,'2015-11-20','Last date of ESI Deposit of previous month','ESI')");
        // Rows 68 to 72 end the data with one row per category. Each of the twelve groups has
        // exactly one PF row and one ESI row, which gives the counts of twelve used above.
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (68,'2015-12-05','Deposit Service Tax of Company/Society','Service Tax')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (69,'2015-12-07','Deposit of TDS/TCS of previous month','TDS/TCS')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (70,'2015-12-15','Deposit Advance Tax','Income Tax')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (71,'2015-12-15','Last date of PF Deposit of previous month','PF')");
        db.execSQL(" INSERT INTO tax_calendar (tc_id, date, description, category)   VALUES (72,'2015-12-20','Last date of ESI Deposit of previous month','ESI')");
    }
}
