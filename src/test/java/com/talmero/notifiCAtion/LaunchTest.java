/*
 * Checks the two ways the launcher activity is entered. With no extras it forwards to
 * DisplayUsers, and on an unregistered install DisplayUsers forwards to RegisterActivity. With a
 * "msg" extra it parses the push payload, stores the message and forwards to DisplayUsers without
 * posting a notification.
 */
package com.talmero.notifiCAtion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talmero.notifiCAtion.UI.DisplayUsers;
import com.talmero.notifiCAtion.database.MessageColumns;

import org.json.JSONArray;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTestSupport {

	@Test
	public void freshInstallLandsOnRegistration() {
		// setup() runs create, start and resume, so the forward issued during launch is already
		// queued on the shadow when it is read.
		AdnoteLanding landing = Robolectric.buildActivity(AdnoteLanding.class).setup().get();
		Intent next = shadowOf(landing).getNextStartedActivity();
		assertEquals(DisplayUsers.class.getName(), next.getComponent().getClassName());
		// The forwarded intent is replayed into a real DisplayUsers so its own redirect can be
		// seen; with no registration it must hand off to RegisterActivity.
		DisplayUsers users = Robolectric.buildActivity(DisplayUsers.class, next).setup().get();
		Intent register = shadowOf(users).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
	}

	@Test
	public void pushPayloadIsStoredAndConsumedWithoutNotification() throws Exception {
		registerInstall(MOBILE, new JSONArray().put(accountant(501, "Sharma & Co Chartered Accountants", SHARMA_REG_ID)));
		// A payload that isn't JSON is dropped and leaves no flag that would swallow the next push.
		Robolectric.buildActivity(AdnoteLanding.class, new Intent(app, AdnoteLanding.class).putExtra("msg", "{broken"))
				.setup();
		// messageReceived is static and outlives the activity, so a leftover true here could make
		// the well-formed push below be skipped.
		assertFalse(AdnoteLanding.messageReceived);

		Intent launch = new Intent(app, AdnoteLanding.class);
		launch.putExtra("msg", textMessage(SHARMA_REG_ID, "Your return is filed").toString());
		// msg_id is sent as a string but read back as a long, so "41" must come back as 41 under
		// server_msg_id.
		launch.putExtra("msg_id", "41");
		launch.putExtra("server_msg_time", "2025-07-06 12:00:00");

		AdnoteLanding landing = Robolectric.buildActivity(AdnoteLanding.class, launch).setup().get();

		Bundle stored = new MessageColumns(app).getMessages(SHARMA_REG_ID).get(0);
		assertEquals("Your return is filed", stored.getString(MessageColumns.HEADER_MESSAGE));
		assertEquals(41, stored.getLong("server_msg_id"));
		assertFalse(AdnoteLanding.messageReceived);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Launching with a payload stores the message only; the notification manager must hold
		// nothing afterwards.
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		assertEquals(DisplayUsers.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
	}
}
