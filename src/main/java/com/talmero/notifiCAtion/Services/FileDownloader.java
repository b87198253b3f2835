/*
 * Turns a JSON message into parallel arrays that describe its attachments, then fetches the
 * allowed ones over HTTP into a folder on external storage. The two-argument constructor reads
 * headers.header_message and each file_locations entry, filling fileLocations, fileNames,
 * fileTypes and downloadPaths index by index, with each type taken from MimeTypeClassifier.
 * downloadFiles then walks the indices whose type is downloadable, asks DownloadSettings whether
 * the current network type allows that file type, and calls downloadFile for each allowed one.
 * Afterwards getResults holds the local path for each saved file and the original URL for each
 * other parsed entry.
 */
package com.talmero.notifiCAtion.Services;

import android.content.Context;
import android.os.Environment;

import com.talmero.notifiCAtion.R;
import com.talmero.notifiCAtion.database.DownloadSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileDownloader {

    private static final String TAG = FileDownloader.class.getSimpleName();

    /**
     * Static, so every instance shares it. The two-argument constructor overwrites it with a
     * folder named after app_name, and all later downloads from any instance, including one built
     * with the one-argument constructor, go there.
     */
    public static String storageDir = Environment.getExternalStorageDirectory() + "/notifiCAtion";

    JSONObject json;
    Context context;

    String headerMessage;

    /**
     * Index i of each array describes the same file_locations entry. They start empty, so a failed
     * parse leaves zero entries.
     */
    String[] fileLocations = {}, fileNames = {}, downloadPaths = {};
    int[] fileTypes = {};
    String[] results = {};

    String appName;

    public FileDownloader(Context context) {
        this.context = context;
    }

    /**
     * A JSONException during parsing is only printed, so the header may stay null and the arrays
     * empty; downloadFiles then has nothing to download.
     */
    public FileDownloader(Context context, JSONObject json) {
        this.context = context;
        this.json = json;

        appName = context.getResources().getString(R.string.app_name);
        storageDir = Environment.getExternalStorageDirectory() + "/" + appName;

        try {
            parseFileLocations();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void parseFileLocations() throws JSONException {
        MimeTypeClassifier mimeTypeClassifier = new MimeTypeClassifier(context);

        // getJSONObject and getString throw when headers or header_message is missing, which ends
        // parsing before any array is allocated; the constructor catches the exception.
        headerMessage = json.getJSONObject("headers").getString("header_message");
        Logger.log(TAG, "Message Header: " + headerMessage);

        JSONArray jsonArray = json.getJSONArray("file_locations");
        Logger.log(TAG, "File Locations array: " + jsonArray.toString());

        try {
            // All four arrays are sized before the loop. A JSONException partway through leaves
            // the earlier slots filled, the later ones null or 0, and results at its empty value.
            fileLocations = new String[jsonArray.length()];
            fileNames = new String[jsonArray.length()];
            fileTypes = new int[jsonArray.length()];
            downloadPaths = new String[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String fileLocation = jsonObject.getString("file_location");
                String fileName = getFileName(fileLocation);
                fileLocations[i] = fileLocation;
                fileNames[i] = fileName;
                // The classifier receives the name with its leading slash, but it reads only what
                // follows the last '.'.
                fileTypes[i] = mimeTypeClassifier.getFileType(fileName);
                downloadPaths[i] = storageDir + "/" + fileName;
                Logger.log(TAG, "File Location: " + fileLocation +
                        ", File Name: " + fileName);
            }

            // results and fileLocations now name one array, so each write into results in
            // downloadFiles also replaces that fileLocations entry.
            results = fileLocations;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public String getFileName(String filePath) {
        // Extract file name from the end of file path
        // using "/" as delimiter (the leading "/" is kept)

        String fileName = filePath.substring(filePath.lastIndexOf("/"), filePath.length());

        return fileName;
    }


    /**
     * Opens a GET connection to urlPath and copies the body into fileName inside storageDir in 1
     * KB chunks. It returns the absolute path, or null on any IOException, including failure to
     * open the output file.
     */
    public String downloadFile(String fileName, String urlPath) {
        String path = null;

        try {
            URL url = new URL(urlPath);

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod("GET");

            urlConnection.connect();

            // File should be downloaded in notifiCAtion folder in the external storage
            File file = new File(storageDir);

            // If the notifiCAtion folder does not exist, create one
            if (!file.exists()) {
                file.mkdirs();
            }

            // A child name that starts with '/' is still resolved under the parent directory, so
            // /report.pdf lands inside storageDir.
            File outputFile = new File(file, fileName);

            // Both streams are closed and the connection released, whether the copy ends or fails.
            try (FileOutputStream outputStream = new FileOutputStream(outputFile);
                 InputStream inputStream = urlConnection.getInputStream()) {

                byte[] buffer = new byte[1024];

                int bufferLength;

                // read blocks until at least one byte arrives or returns -1 at the end of the
                // stream, so the loop stops only at the end of the body.
                while ( (bufferLength = inputStream.read(buffer)) > 0 ) {
                    outputStream.write(buffer, 0, bufferLength);
                }
            } finally {
                urlConnection.disconnect();
            }

            // path is set only after the whole copy succeeds, so a partly written file still gives
            // a null result.
            path = outputFile.getAbsolutePath();

            Logger.log(TAG, "Local file download path: " + path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }

    public ArrayList<String> downloadFiles() throws IOException {
        DownloadSettings downloadSettings = new DownloadSettings(context);

        ArrayList<String> downloadLocations = new ArrayList<>();

        ArrayList<Integer> downloadableIndices = getDownloadableIndices();

        for (int i = 0; i < downloadableIndices.size(); i++) {

            // The network type is read again for each file, so a connection change partway through
            // the batch applies to the remaining files.
            int networkType = NetworkUtils.getNetworkType(context);
            int fileType = fileTypes[downloadableIndices.get(i)];

            boolean shouldDownload = downloadSettings.isAutoDownloadEnabled(networkType, fileType);

            Logger.log(TAG, "N/w type: " + networkType
                    + ", File Type: " + fileType
                    + ", Should D/W: " + shouldDownload);

            if (shouldDownload) {
                Logger.log(TAG, "Downloading file: " + fileNames[downloadableIndices.get(i)]
                        + ", Path: " + fileLocations[downloadableIndices.get(i)]);

                String result = downloadFile(fileNames[downloadableIndices.get(i)],
                        fileLocations[downloadableIndices.get(i)]);

                // A failed download keeps the URL as the result, so it can be fetched later.
                if (result != null) {
                    // The stored positions index the full arrays, so results keeps its length and
                    // order and only the saved slots change.
                    results[downloadableIndices.get(i)] = result;
                    downloadLocations.add(result);
                }
            }
        }

        return downloadLocations;
    }


    /**
     * Returns positions into the parallel arrays whose type is not TYPE_NOT_DOWNLOADABLE. Under the
     * one-argument constructor there are none.
     */
    public ArrayList<Integer> getDownloadableIndices() {

        ArrayList<Integer> downloadableIndices = new ArrayList<>();

        for (int i = 0; i < fileTypes.length; i++) {
            Logger.log(TAG, "Adnote file type: " + fileTypes[i]);
            if (fileTypes[i] != MimeTypeClassifier.TYPE_NOT_DOWNLOADABLE) {
                downloadableIndices.add(i);
            }
        }

        return downloadableIndices;
    }


    /**
     * Returns the array itself, not a copy, so callers see the changes that later downloads make.
     */
    public String[] getResults() {
        return results;
    }

    /**
     * null under the one-argument constructor, or when headers or header_message was missing.
     */
    public String getHeaderMessage(){
        return headerMessage;
    }
}
