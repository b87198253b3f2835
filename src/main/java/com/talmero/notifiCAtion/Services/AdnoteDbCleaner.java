/*
 * Deletes a file named adnote.db in a folder, named after the app_name string resource, under the
 * external storage root. A missing file is left alone, and an exception from the delete is only
 * printed.
 */
package com.talmero.notifiCAtion.Services;

import android.content.Context;
import android.os.Environment;

import com.talmero.notifiCAtion.R;

import java.io.File;

public class AdnoteDbCleaner {

    static Context context;
    static String appName;

    public static void deleteAdnoteDb(Context context) {
        AdnoteDbCleaner.context = context;

        appName = context.getResources().getString(R.string.app_name);

        File dataFolder = Environment.getExternalStorageDirectory();
        File dbFile = new File(dataFolder.getAbsolutePath() + "/" + appName + "/adnote.db");

        if (dbFile.exists()) {
            try {
                dbFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
