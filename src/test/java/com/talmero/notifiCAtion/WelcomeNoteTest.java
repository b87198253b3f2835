/*
 * Robolectric tests of WelcomeNote's timed hints. Each test opens the screen with Choreographer
 * frames paused, then steps the main looper to fixed offsets from the open time. At each step it
 * checks which hint layout is visible and whether the screen is finishing. open() must run first,
 * because it sets createdAt and note, which at() and shown() both use.
 */
package com.talmero.notifiCAtion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

public class WelcomeNoteTest extends AppTestSupport {

	private WelcomeNote note;
	private long createdAt;

	/**
	 * Opens the screen. Robolectric draws a frame at once and moves the clock by the frame time;
	 * paused, the frames wait in the looper like on a device and the hints keep their own timing.
	 */
	private void open() {
		ShadowChoreographer.setPaused(true);
		createdAt = SystemClock.uptimeMillis();
		note = Robolectric.buildActivity(WelcomeNote.class).setup().get();
	}

	/** Runs the main looper up to the given time after the screen opened. */
	private void at(long millis) {
		// idleFor needs a span, so the target offset becomes what is left on the clock: opened at
		// 1000 with the clock now at 1300, at(5300) idles 5000 ms to reach 6300. Calls must
		// therefore come in rising order of millis.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(createdAt + millis - SystemClock.uptimeMillis()));
	}

	private boolean shown(int id) {
		return note.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void fullSequenceShowsMenuTaxAndNewsHintsThenCloses() {
		open();

		// Each boundary is checked one millisecond before its time and then at it.
		at(299);
		assertFalse(shown(R.id.ll_note_notif));
		at(300);
		assertTrue(shown(R.id.ll_note_notif));

		at(5299);
		assertFalse(shown(R.id.ll_note_tax));
		at(5300);
		assertTrue(shown(R.id.ll_note_tax));
		assertFalse(shown(R.id.ll_note_notif));

		at(10299);
		assertFalse(shown(R.id.ll_note_news));
		at(10300);
		assertTrue(shown(R.id.ll_note_news));
		assertFalse(shown(R.id.ll_note_tax));

		at(15299);
		assertFalse(note.isFinishing());
		at(15300);
		assertTrue(note.isFinishing());
	}

	@Test
	public void afterUpgradeToVersion11OnlyTheTaxHintShows() {
		// commit writes the value synchronously, so it is stored before open() builds the screen.
		app.getSharedPreferences("WELCOME_NOTE", Context.MODE_PRIVATE).edit().putInt("version_code", 11).commit();
		open();

		at(2999);
		assertFalse(shown(R.id.ll_note_tax));
		at(3000);
		assertTrue(shown(R.id.ll_note_tax));
		assertFalse(shown(R.id.ll_note_notif));

		at(7999);
		assertFalse(note.isFinishing());
		at(8000);
		assertTrue(note.isFinishing());
		assertFalse(shown(R.id.ll_note_news));
		// A default of -1 tells a stored 0 apart from a missing key.
		assertEquals(0, app.getSharedPreferences("WELCOME_NOTE", Context.MODE_PRIVATE).getInt("version_code", -1));
	}
}
