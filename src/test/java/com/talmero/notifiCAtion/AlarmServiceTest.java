/*
 * Robolectric tests for AlarmService when a reminder's alarm starts it. Each test inserts a
 * reminder row through AppTestSupport.insertReminder and fires the service with the row's title
 * and id. It then checks the posted notification, the screen the notification's tap opens, the
 * row's new start date and status, and the next scheduled alarm. A monthly reminder is rolled
 * forward and rescheduled, and a one-time reminder is switched off. A row deleted before firing
 * still yields a notification but no new alarm.
 */
package com.talmero.notifiCAtion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Calendar;
import java.util.List;

public class AlarmServiceTest extends AppTestSupport {

	@Test
	public void aMonthlyReminderNotifiesOpensItsSummaryAndMovesOnAMonth() {
		// The start date falls on the 15th, with 2 days' advance notice, repeating monthly.
		int id = insertReminder("Deposit TDS", "2030-05-15", 2, "Monthly");
		fire("Deposit TDS", id);

		Notification notification = notifications().get(0);
		assertEquals("Deposit TDS", notification.extras.getString(Notification.EXTRA_TITLE));
		Intent summary = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(AddTaxReminders.class.getName(), summary.getComponent().getClassName());
		// The tap intent is marked as coming from the alarm. The screen it opens shows the
		// reminder read-only, with ll_edit hidden.
		assertEquals("AlarmFire", summary.getStringExtra("CLICK"));
		AddTaxReminders screen = Robolectric.buildActivity(AddTaxReminders.class, summary).setup().get();
		assertEquals("Deposit TDS", text(screen, R.id.tv_setTitle));
		assertEquals("15 May, 2030", text(screen, R.id.tv_setDate));
		assertEquals("2 days before", text(screen, R.id.tv_setRemindAdvance));
		assertEquals(View.GONE, screen.findViewById(R.id.ll_edit).getVisibility());
		// The wake lock the service takes must already be released by the time startCommand
		// returns.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		Bundle rolled = new ReminderDatabaseHelper(app).getReminderById(id).get(0);
		// Monthly roll-over moves the start date from the 15th to the 15th of the following month,
		// and the status stays set.
		assertEquals("2030-06-15", rolled.getString(ReminderDatabaseHelper.COLUMN_START_DATE));
		assertEquals(AddTaxReminders.setStatus, rolled.getString(ReminderDatabaseHelper.COLUMN_ALARM_STATUS));
		ScheduledAlarm next = alarms().getNextScheduledAlarm();
		Calendar fires = Calendar.getInstance();
		fires.setTimeInMillis(next.getTriggerAtMs());
		assertEquals(2030, fires.get(Calendar.YEAR));
		assertEquals(Calendar.JUNE, fires.get(Calendar.MONTH));
		// The next trigger is the new start date minus the 2-day advance, so the 15th gives the
		// 13th, in the 10 o'clock hour.
		assertEquals(13, fires.get(Calendar.DAY_OF_MONTH));
		assertEquals(10, fires.get(Calendar.HOUR_OF_DAY));
		// The rescheduled PendingIntent carries the same ALARM and ID extras, so the next firing
		// reaches the same row.
		Intent again = shadowOf(next.operation).getSavedIntent();
		assertEquals("Deposit TDS", again.getStringExtra("ALARM"));
		assertEquals(id, again.getIntExtra("ID", -1));
	}

	@Test
	public void aOneTimeReminderIsTurnedOffAndADeletedOneStillNotifies() {
		// An advance of 0 and an empty frequency make a one-time reminder.
		int id = insertReminder("Pay property tax", "2030-06-30", 0, "");
		fire("Pay property tax", id);
		// After firing, a one-time reminder's status becomes notSetStatus and no further alarm is
		// scheduled.
		assertEquals(AddTaxReminders.notSetStatus, new ReminderDatabaseHelper(app).getReminderById(id).get(0)
				.getString(ReminderDatabaseHelper.COLUMN_ALARM_STATUS));
		assertNull(alarms().getNextScheduledAlarm());

		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// Notifications are cleared first so the count below sees only what the second firing
		// posts, made while the row no longer exists.
		new ReminderDatabaseHelper(app).deleteReminder(id);
		fire("Pay property tax", id);
		List<Notification> posted = notifications();
		// Exactly one notification appears, titled from the intent's ALARM extra, since the row
		// was deleted before firing.
		assertEquals(1, posted.size());
		assertEquals("Pay property tax", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertNull(alarms().getNextScheduledAlarm());
	}

	/** Starts AlarmService as a reminder's PendingIntent does, with "ALARM" and "ID". */
	private void fire(String title, int id) {
		// The service is created and started synchronously, so the notification, the database
		// update and any new alarm all exist when this method returns.
		Intent alarm = new Intent(app, AlarmService.class).putExtra("ALARM", title).putExtra("ID", id);
		Robolectric.buildService(AlarmService.class, alarm).create().startCommand(0, 1);
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private static String text(AddTaxReminders screen, int viewId) {
		return ((TextView) screen.findViewById(viewId)).getText().toString();
	}
}
