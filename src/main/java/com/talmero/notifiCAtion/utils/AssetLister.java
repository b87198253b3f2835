/*
 * Returns the entry names AssetManager reports for an assets folder and passes its IOException
 * through unchanged.
 */
package com.talmero.notifiCAtion.utils;

import android.content.res.AssetManager;

import java.io.IOException;

public class AssetLister {

	/**
	 * Names of the files in an assets folder; an empty array when the folder is missing.
	 */
	public static String[] list(String folder, AssetManager assets) throws IOException {
		return assets.list(folder);
	}
}
