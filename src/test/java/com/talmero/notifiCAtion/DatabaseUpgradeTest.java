package com.talmero.notifiCAtion;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.talmero.notifiCAtion.Services.DatabaseHelper;
import com.talmero.notifiCAtion.database.PersonalDetails;

import org.junit.Test;

public class DatabaseUpgradeTest extends AppTestSupport {

	@Test
	public void aNewVersionReportsItselfAndKeepsTheData() {
		// The database as version 11 of the app left it.
		DatabaseHelper previous = new DatabaseHelper(app, 11);
		previous.getWritableDatabase().execSQL("INSERT INTO personal_details (is_registered) VALUES ('Y')");
		previous.close();

		// The first use after the update opens it at the manifest's version code, 12.
		assertEquals("Y", new PersonalDetails(app).getRegistrationFlag());

		assertEquals("12", backend.lastForm("update_device.php").get("version_code"));
		assertEquals(12, app.getSharedPreferences("WELCOME_NOTE", Context.MODE_PRIVATE).getInt("version_code", 0));
	}
}
