/*
 * Covers the tax calendar screens. It adds a reminder and checks the stored row and its alarm,
 * refuses invalid dates and advances, edits and deletes from the list with the alarm replaced or
 * cancelled, checks row recycling in the reminder adapter, and filters the calendar events by
 * category. TaxCalendarAcivity starts AddTaxReminders for a result, and the "CLICK" extra selects
 * add or edit mode. The test delivers each result back by hand, which is what makes the list
 * reload from ReminderDatabaseHelper.
 */
package com.talmero.notifiCAtion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class TaxCalendarTest extends AppTestSupport {

	@Test
	public void addingAFutureReminderStoresItAndSchedulesItsAlarm() {
		TaxCalendarAcivity calendar = Robolectric.buildActivity(TaxCalendarAcivity.class).setup().get();
		calendar.findViewById(R.id.bt_addReminder).performClick();
		IntentForResult add = shadowOf(calendar).getNextStartedActivityForResult();
		// The add button tags its intent "Add", which opens AddTaxReminders empty for a new
		// reminder.
		assertEquals("Add", add.intent.getStringExtra("CLICK"));

		AddTaxReminders screen = Robolectric.buildActivity(AddTaxReminders.class, add.intent).setup().get();
		((EditText) screen.findViewById(R.id.et_title)).setText("Pay advance tax");
		// Twenty days ahead keeps the date valid, since today or earlier is refused.
		Calendar due = daysFromToday(20);
		pickDate(screen, due);
		// The same checkbox click is followed by an advance of 3 here and of 0 in the refusal
		// test, where 0 is rejected.
		screen.findViewById(R.id.cb_remindOnSameDay).performClick();
		((EditText) screen.findViewById(R.id.et_remindAdvance)).setText("3");
		screen.findViewById(R.id.bt_save).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Bundle stored = reminders().get(0);
		assertEquals("Pay advance tax", stored.getString(ReminderDatabaseHelper.COLUMN_NAME));
		// The start date is stored as yyyy-MM-dd text.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(due.getTime()),
				stored.getString(ReminderDatabaseHelper.COLUMN_START_DATE));
		assertEquals(3, stored.getInt(ReminderDatabaseHelper.COLUMN_REMIND_IN_ADVANCE));

		ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		Calendar fires = Calendar.getInstance();
		fires.setTimeInMillis(alarm.getTriggerAtMs());
		// Worked: due in 20 days with 3 days' advance gives an alarm 17 days from today at 10:00.
		Calendar remindOn = daysFromToday(17);
		assertEquals(remindOn.get(Calendar.YEAR), fires.get(Calendar.YEAR));
		assertEquals(remindOn.get(Calendar.DAY_OF_YEAR), fires.get(Calendar.DAY_OF_YEAR));
		assertEquals(10, fires.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, fires.get(Calendar.MINUTE));
		// The alarm fires a service PendingIntent for AlarmService carrying the title as "ALARM"
		// and the row id as "ID".
		assertTrue(alarm.operation.isService());
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmService.class.getName(), fired.getComponent().getClassName());
		assertEquals("Pay advance tax", fired.getStringExtra("ALARM"));
		assertEquals(stored.getInt(ReminderDatabaseHelper.COLUMN_ID), fired.getIntExtra("ID", -1));

		// The list shows the new row only after the result is delivered back.
		shadowOf(calendar).receiveResult(add.intent, Activity.RESULT_OK, null);
		assertEquals("Pay advance tax", reminderRow(calendar, 0, R.id.tv_description));
	}

	@Test
	public void aDateNotAfterTodayOrAnAdvanceOfNoDaysIsRefused() {
		Intent add = new Intent(app, AddTaxReminders.class).putExtra("CLICK", "Add");
		AddTaxReminders today = Robolectric.buildActivity(AddTaxReminders.class, add).setup().get();
		((EditText) today.findViewById(R.id.et_title)).setText("File return");
		// An offset of 0 is today, which the screen refuses while staying open.
		pickDate(today, daysFromToday(0));
		today.findViewById(R.id.bt_save).performClick();
		assertEquals("Alarm date should be greater than today's date", ShadowToast.getTextOfLatestToast());
		assertFalse(today.isFinishing());

		AddTaxReminders noDays = Robolectric.buildActivity(AddTaxReminders.class, add).setup().get();
		((EditText) noDays.findViewById(R.id.et_title)).setText("File return");
		pickDate(noDays, daysFromToday(20));
		noDays.findViewById(R.id.cb_remindOnSameDay).performClick();
		((EditText) noDays.findViewById(R.id.et_remindAdvance)).setText("0");
		noDays.findViewById(R.id.bt_save).performClick();
		assertEquals("Reminder in Advance days should not be 0", ShadowToast.getTextOfLatestToast());
		assertFalse(noDays.isFinishing());

		assertTrue(reminders().isEmpty());
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}

	@Test
	public void remindersAreEditedAndDeletedFromTheList() {
		insertReminder("Deposit TDS", "2030-05-07", 0, "Monthly");
		insertReminder("Pay property tax", "2030-06-30", 2, "");
		TaxCalendarAcivity calendar = Robolectric.buildActivity(TaxCalendarAcivity.class).setup().get();
		assertEquals(2, calendar.reminderListView.getAdapter().getCount());
		// The list turns the stored yyyy-MM-dd into day, short month, a comma and the year, and
		// shows a blank repeat category as "Once".
		assertEquals("07 May, 2030", reminderRow(calendar, 0, R.id.tv_date));
		assertEquals("Monthly", reminderRow(calendar, 0, R.id.tv_category));
		assertEquals("Once", reminderRow(calendar, 1, R.id.tv_category));

		shadowOf(calendar.reminderListView).performItemClick(0);
		IntentForResult edit = shadowOf(calendar).getNextStartedActivityForResult();
		// A row tap opens the edit mode, with the row's columns as extras and the date already in
		// display form.
		assertEquals("OnItemClick", edit.intent.getStringExtra("CLICK"));
		assertEquals("Deposit TDS", edit.intent.getStringExtra(ReminderDatabaseHelper.COLUMN_NAME));
		AddTaxReminders editing = Robolectric.buildActivity(AddTaxReminders.class, edit.intent).setup().get();
		assertEquals("07 May, 2030", ((EditText) editing.findViewById(R.id.et_date)).getText().toString());
		((EditText) editing.findViewById(R.id.et_title)).setText("Deposit TDS and TCS");
		editing.findViewById(R.id.bt_edit).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(editing).getResultCode());
		// Peeking leaves the alarm scheduled, so the delete below can be checked to cancel it.
		Intent rescheduled = shadowOf(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.peekNextScheduledAlarm().operation).getSavedIntent();
		assertEquals("Deposit TDS and TCS", rescheduled.getStringExtra("ALARM"));
		shadowOf(calendar).receiveResult(edit.intent, Activity.RESULT_OK, null);
		assertEquals("Deposit TDS and TCS", reminderRow(calendar, 0, R.id.tv_description));
		// Editing the title keeps the repeat category unchanged.
		assertEquals("Monthly", reminderRow(calendar, 0, R.id.tv_category));

		// Deleting the edited reminder also cancels its alarm.
		shadowOf(calendar.reminderListView).performItemClick(0);
		IntentForResult delete = shadowOf(calendar).getNextStartedActivityForResult();
		AddTaxReminders deleting = Robolectric.buildActivity(AddTaxReminders.class, delete.intent).setup().get();
		deleting.findViewById(R.id.bt_delete).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(deleting).getResultCode());
		shadowOf(calendar).receiveResult(delete.intent, Activity.RESULT_OK, null);
		assertEquals(1, calendar.reminderListView.getAdapter().getCount());
		assertEquals("Pay property tax", reminderRow(calendar, 0, R.id.tv_description));
		// No alarm is left after the delete, so the edit replaced the alarm instead of adding one,
		// and the delete cancelled it.
		assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
	}

	@Test
	public void aRowRecycledFromAnOffReminderShowsAnOnReminderInBlack() {
		int off = insertReminder("Deposit TDS", "2030-05-07", 0, "Monthly");
		insertReminder("Pay property tax", "2030-06-30", 2, "");
		ContentValues notSet = new ContentValues();
		notSet.put(ReminderDatabaseHelper.COLUMN_ALARM_STATUS, AddTaxReminders.notSetStatus);
		// Marks the first inserted reminder's alarm as not set, so its row renders as "Off".
		new ReminderDatabaseHelper(app).updateReminder(notSet, ReminderDatabaseHelper.COLUMN_ID + " = " + off);
		TaxCalendarAcivity calendar = Robolectric.buildActivity(TaxCalendarAcivity.class).setup().get();

		ListView list = calendar.reminderListView;
		// Position 1 renders the off reminder; its view is then reused as convertView for position
		// 0, an on reminder.
		View offRow = list.getAdapter().getView(1, null, list);
		assertEquals("Off", text(offRow, R.id.tv_status));
		// The recycled row must reset both the status text and the description colour, or the off
		// styling would carry over.
		View onRow = list.getAdapter().getView(0, offRow, list);
		assertEquals("On", text(onRow, R.id.tv_status));
		assertEquals(app.getResources().getColor(R.color.Black),
				((TextView) onRow.findViewById(R.id.tv_description)).getCurrentTextColor());
	}

	@Test
	public void theCategoryChoiceNarrowsTheTaxCalendar() {
		TaxCalendarAcivity calendar = Robolectric.buildActivity(TaxCalendarAcivity.class).setup().get();
		ListView events = calendar.findViewById(R.id.lv_taxCalendar);
		int all = events.getAdapter().getCount();

		Spinner category = calendar.findViewById(R.id.sp_category);
		shadowOf(category).selectItemWithText("PF");
		// The selection listener runs through the main looper, so it is idled before the adapter
		// is read.
		shadowOf(Looper.getMainLooper()).idle();

		ListAdapter pf = events.getAdapter();
		// Selecting "PF" must narrow the events to a non-empty subset, every row of which shows PF
		// as its category.
		assertTrue(pf.getCount() > 0 && pf.getCount() < all);
		for (int i = 0; i < pf.getCount(); i++) {
			assertEquals("PF", text(pf.getView(i, null, events), R.id.tv_category));
		}
	}

	private static Calendar daysFromToday(int days) {
		Calendar day = Calendar.getInstance();
		// Adding to DAY_OF_YEAR rolls over month and year ends, so large offsets still give the
		// correct date.
		day.add(Calendar.DAY_OF_YEAR, days);
		return day;
	}

	/** Opens the date picker as a tap on the date field does, sets the day and presses its OK button. */
	private static void pickDate(AddTaxReminders screen, Calendar day) {
		screen.findViewById(R.id.et_date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are 0-based like Calendar.MONTH, so the values pass through
		// unchanged.
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		// Pressing OK is what fires the date-set listener that fills the date field.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ArrayList<Bundle> reminders() {
		return new ReminderDatabaseHelper(app).getAllReminders();
	}

	private static String reminderRow(TaxCalendarAcivity calendar, int position, int viewId) {
		ListView list = calendar.reminderListView;
		// A null convertView forces a fresh row for each read.
		return text(list.getAdapter().getView(position, null, list), viewId);
	}

	private static String text(View row, int viewId) {
		return ((TextView) row.findViewById(viewId)).getText().toString();
	}
}
