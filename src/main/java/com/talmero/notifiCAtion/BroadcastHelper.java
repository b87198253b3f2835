/*
 * Sends a broadcast whose action is BROADCAST_FILTER and whose single string extra, keyed by
 * MESSAGE, carries the text to receivers registered for that action.
 */
package com.talmero.notifiCAtion;

import android.content.Context;
import android.content.Intent;

public final class BroadcastHelper {

	// Broadcast data
	public final static String BROADCAST_FILTER = "com.talmero.notifiCAtion.DISPLAY_MESSAGE";
	final static String MESSAGE = "message";

	static void sendBroadcastMessage(Context context, String message) {
		Intent intent = new Intent(BROADCAST_FILTER);
		intent.putExtra(MESSAGE, message);
		context.sendBroadcast(intent);
	}
}
