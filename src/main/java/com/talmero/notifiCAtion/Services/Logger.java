/*
 * Accepts a tag and message and does nothing with them.
 */
package com.talmero.notifiCAtion.Services;

public class Logger {
	
	public static void log(String logger, String message) {
	}
}
