/*
 * Loads a whole asset text file into memory as a list of UTF-8 decoded lines, with line
 * terminators stripped.
 */
package com.talmero.notifiCAtion.utils;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AssetLineReader {

	/**
	 * The lines of an asset file, in order.
	 */
	public static List<String> readLines(String path, AssetManager assets) throws IOException {
		List<String> lines = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(assets.open(path), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} finally {
			// Closing in finally releases the asset stream even when a read throws partway
			// through.
			reader.close();
		}
		return lines;
	}
}
