/*
 * Runs when a reminder's alarm fires. It holds a wake lock while it reads the reminder's row by id
 * and posts a notification keyed by that id. It then hands the same row to rollOn, which either
 * moves a repeating reminder on and schedules its next alarm or switches a one-time reminder off.
 * The row is read once, so the notification's tap target and the roll-on both see the same state.
 * The finally block always releases the wake lock and stops this start of the service, even when a
 * step throws.
 */
package com.talmero.notifiCAtion;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Started by a reminder's alarm with the extras "ALARM" (its title) and "ID" (its row id). It
 * posts the reminder's notification, then moves a repeating reminder on by one period and sets
 * its next alarm, or turns a one-time reminder off.
 */
public class AlarmService extends Service {

	/**
	 * The service is only started, never bound, so it offers no binder.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Acquired before any work, so the device stays awake until the finally block releases it.
		WakeLockHelper.acquireWakeLock(this);
		try {
			String title = intent.getStringExtra("ALARM");
			// A missing ID extra falls back to 0, and the row lookup then decides whether a
			// reminder is found.
			int reminderId = intent.getIntExtra("ID", 0);
			ReminderDatabaseHelper dbHelper = new ReminderDatabaseHelper(this);
			// Only the first Bundle of the list is used, and an empty list means the reminder's
			// row is gone.
			ArrayList<Bundle> reminder = dbHelper.getReminderById(reminderId);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.reminder)
					.setContentTitle(title)
					.setContentText(getString(R.string.app_name) + " Reminder")
					.setColor(getResources().getColor(R.color.header_color))
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true)
					.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

			// A reminder deleted meanwhile has no row to show, so its notification opens nothing.
			if (!reminder.isEmpty()) {
				Intent summary = new Intent(this, AddTaxReminders.class);
				summary.putExtra("CLICK", "AlarmFire");
				summary.putExtras(reminder.get(0));
				// The row id as request code gives each reminder its own PendingIntent, and
				// FLAG_UPDATE_CURRENT replaces the extras of an earlier one with the same id.
				builder.setContentIntent(PendingIntent.getActivity(this, reminderId, summary,
						PendingIntent.FLAG_UPDATE_CURRENT));
			}
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// The notification id is the row id, so a reminder's later firing replaces its earlier
			// notification rather than adding a second one.
			notificationManager.notify(reminderId, builder.build());

			// Rolling on after notify keeps the notification's extras at the period that just
			// fired.
			if (!reminder.isEmpty()) {
				rollOn(dbHelper, reminder.get(0), title);
			}
		} finally {
			WakeLockHelper.releaseWakeLock();
			// stopSelf(startId) stops the service only if no later start has arrived, so
			// overlapping alarms each finish their work.
			stopSelf(startId);
		}
		// The service is not restarted if killed, because the next alarm starts it again.
		return START_NOT_STICKY;
	}

	/**
	 * A reminder with a frequency gets the start date of its next period and an alarm for it; a
	 * one-time reminder is set to AddTaxReminders.notSetStatus.
	 */
	private void rollOn(ReminderDatabaseHelper dbHelper, Bundle reminder, String title) {
		int reminderId = reminder.getInt(ReminderDatabaseHelper.COLUMN_ID);
		String frequency = reminder.getString(ReminderDatabaseHelper.COLUMN_FREQUENCY);
		// An empty or absent frequency marks a one-time reminder, which is switched off with no
		// next alarm.
		if (frequency == null || frequency.equals("")) {
			dbHelper.updateAlarmStatus(reminderId, AddTaxReminders.notSetStatus);
			return;
		}

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Calendar startDate = Calendar.getInstance();
		try {
			startDate.setTime(dateFormat.parse(reminder.getString(ReminderDatabaseHelper.COLUMN_START_DATE)));
		} catch (ParseException e) {
			e.printStackTrace();
			// An unparseable start date ends the roll-on with the row unchanged and no next alarm
			// set.
			return;
		}
		// Each known frequency moves the date by calendar fields, so Monthly from the 31st lands
		// on the last day of a shorter month. Any other frequency string leaves the date where it
		// was.
		if (frequency.equals("Daily")) {
			startDate.add(Calendar.DAY_OF_YEAR, 1);
		} else if (frequency.equals("Weekly")) {
			startDate.add(Calendar.DAY_OF_YEAR, 7);
		} else if (frequency.equals("Monthly")) {
			startDate.add(Calendar.MONTH, 1);
		} else if (frequency.equals("Quarterly")) {
			startDate.add(Calendar.MONTH, 3);
		} else if (frequency.equals("Half Yearly")) {
			startDate.add(Calendar.MONTH, 6);
		} else if (frequency.equals("Yearly")) {
			startDate.add(Calendar.YEAR, 1);
		}
		// The stored start date is rewritten before the alarm is set, so the next firing reads the
		// new period.
		dbHelper.updateStartDate(reminderId, dateFormat.format(startDate.getTime()));

		// The next alarm, as AddTaxReminders.scheduleAlarm sets one: on the start date less the
		// advance days, with the row id as request code.
		Calendar alarmDay = (Calendar) startDate.clone();
		// For example, a start on the 10th with 3 advance days gives an alarm on the 7th, and 0
		// advance days puts it on the start date itself.
		alarmDay.add(Calendar.DAY_OF_YEAR, -reminder.getInt(ReminderDatabaseHelper.COLUMN_REMIND_IN_ADVANCE));
		AddTaxReminders.setAlarm(this, reminderId, title, alarmDay);
	}
}
