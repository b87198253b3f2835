/*
 * Maps a file name to one of the TYPE_ codes. It asks Android's MimeTypeMap for the MIME type of
 * the lower-cased extension, then matches that type by prefix against a fixed list built in the
 * constructor. A name whose extension MimeTypeMap does not know, or whose MIME type starts with no
 * list entry, stays TYPE_NOT_DOWNLOADABLE.
 */
package com.talmero.notifiCAtion.Services;

import android.content.Context;
import android.webkit.MimeTypeMap;

import java.util.ArrayList;

public class MimeTypeClassifier {

    private static final String TAG = MimeTypeClassifier.class.getSimpleName();

    public static final int TYPE_NOT_DOWNLOADABLE = -1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_AUDIO = 3;
    public static final int TYPE_DOCUMENT = 1;
    public static final int TYPE_ARCHIVE = 5;

    /**
     * Entries are prefixes: text, image, audio and video match any subtype, while each other entry
     * matches only its full type.
     */
    private ArrayList<String> mimeTypes;

    Context context;

    public MimeTypeClassifier(Context context) {
        this.context = context;
        populateMimeTypes();
    }


    private void populateMimeTypes() {
        mimeTypes = new ArrayList<>();

        mimeTypes.add("text");
        mimeTypes.add("application/pdf");
        mimeTypes.add("application/msword");
        mimeTypes.add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        mimeTypes.add("application/vnd.ms-excel");
        mimeTypes.add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        mimeTypes.add("application/vnd.ms-powerpoint");
        mimeTypes.add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
        mimeTypes.add("image");
        mimeTypes.add("audio");
        mimeTypes.add("video");
        mimeTypes.add("application/x-rar-compressed");
        mimeTypes.add("application/octet-stream");
        mimeTypes.add("application/zip");
        mimeTypes.add("application/octet-stream");
    }


    /**
     * The loop keeps going after a match, so the last matching entry decides. For example, 'pdf'
     * gives application/pdf, which matches only that entry and yields TYPE_DOCUMENT.
     */
    public int getFileType(String filePath) {
        int fileType = TYPE_NOT_DOWNLOADABLE;

        // Get file extension from its name
        String fileExtension = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());

        // Use MimeTypeMap to get the file's Mime Type from its extension
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();

        fileExtension = fileExtension.toLowerCase();

        Logger.log(TAG, "File Extension: " + fileExtension);

        String mimeType = mimeTypeMap.getMimeTypeFromExtension(fileExtension);

        Logger.log(TAG, "Mime Type: " + mimeType);

        if (mimeType != null) {
            for (int i = 0; i < mimeTypes.size(); i++) {
                if (mimeType.startsWith(mimeTypes.get(i))) {
                    String strMimeType = mimeTypes.get(i);

                    if (strMimeType.equals("image")) {
                        fileType = TYPE_IMAGE;
                    } else if (strMimeType.equals("audio")) {
                        fileType = TYPE_AUDIO;
                    } else if (strMimeType.equals("video")) {
                        // Video MIME types share the image code.
                        fileType = TYPE_IMAGE;
                    } else if (strMimeType.equals("application/x-rar-compressed") ||
                            strMimeType.equals("application/zip") ||
                            strMimeType.equals("application/octet-stream")) {
                        fileType = TYPE_ARCHIVE;
                    } else {
                        // This branch covers 'text' and the PDF and office-format entries.
                        fileType = TYPE_DOCUMENT;
                    }
                }
            }
        }

        return fileType;
    }
}
