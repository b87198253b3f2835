/*
 * Checks an upgrade from a version-10 database to this build. The test writes the older schema and
 * a registered row by hand, then launches from AdnoteLanding into DisplayUsers. update_device.php
 * must receive version_code 11, and WelcomeNote must appear once with only the tax note. Queued
 * messages that need the added messages columns must then store correctly.
 */
package com.talmero.notifiCAtion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;

import com.talmero.notifiCAtion.Services.DatabaseHelper;
import com.talmero.notifiCAtion.UI.DisplayUsers;
import com.talmero.notifiCAtion.database.MessageColumns;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class DatabaseUpgradeTest extends AppTestSupport {

	@Test
	public void aVersion10InstallGetsTheNewMessageColumnsAndTheShortWelcomeOnce() throws Exception {
		// The database as version 10 of the app left it: the first messages table and a registered row.
		DatabaseHelper previous = new DatabaseHelper(app, 10);
		// The messages table is recreated with the older column set. The registered
		// personal_details row lets the launch continue past registration.
		SQLiteDatabase db = previous.getWritableDatabase();
		db.execSQL("DROP TABLE messages");
		db.execSQL("CREATE TABLE messages(_id INTEGER PRIMARY KEY AUTOINCREMENT,sender TEXT,subject TEXT,received_at TEXT,"
				+ "category TEXT,body TEXT,is_read CHAR,is_archived CHAR,server_msg_id INTEGER,server_msg_time TEXT,"
				+ "order_status TEXT,product_id TEXT,attachment TEXT)");
		db.execSQL("INSERT INTO personal_details (is_registered, mobile_num) VALUES ('Y', ?)", new Object[] { MOBILE });
		// Closing releases this helper, so the app's own DatabaseHelper reopens the file at the
		// newer version and runs its upgrade.
		previous.close();

		// Opened from the launcher by this build, version 11.
		AdnoteLanding landing = Robolectric.buildActivity(AdnoteLanding.class).setup().get();
		DisplayUsers users = Robolectric.buildActivity(DisplayUsers.class, shadowOf(landing).getNextStartedActivity())
				.setup().get();
		assertEquals("11", backend.lastForm("update_device.php").get("version_code"));

		Intent welcome = shadowOf(users).getNextStartedActivity();
		assertEquals(WelcomeNote.class.getName(), welcome.getComponent().getClassName());
		WelcomeNote note = Robolectric.buildActivity(WelcomeNote.class, welcome).setup().get();
		// Advancing the clock by 3.1 s runs the note's delayed UI posts before the visibility
		// checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertEquals(View.VISIBLE, note.findViewById(R.id.ll_note_tax).getVisibility());
		assertFalse(note.findViewById(R.id.ll_note_notif).getVisibility() == View.VISIBLE);
		// A second DisplayUsers launch starts nothing, so the welcome note shows only once.
		assertNull(shadowOf(Robolectric.buildActivity(DisplayUsers.class).setup().get()).getNextStartedActivity());

		// The first text push pulls the queued messages, which need the new columns.
		push(textMessage(SHARMA_REG_ID, "Pulls the queue"), "90");
		// Reading HEADER_MESSAGE shows that the column added by the upgrade exists and was filled
		// from the pulled queue.
		assertEquals("Your income tax return for AY 2025-26 has been filed.",
				new MessageColumns(app).getMessages(SHARMA_REG_ID).get(0).getString(MessageColumns.HEADER_MESSAGE));
	}
}
