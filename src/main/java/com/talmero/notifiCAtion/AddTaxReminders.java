/*
 * Screen for adding, editing or viewing one reminder stored through ReminderDatabaseHelper, with
 * its own alarm. onCreate reads the launch mode from the "CLICK" extra. "OnItemClick" fills the
 * form from the row's extras for editing, "AlarmFire" shows a read-only summary, and any other
 * value leaves an empty add form. The date picker and the edit-mode parser both fill selectedYear,
 * selectedMonth and selectedDay plus the yyyy-MM-dd alarmDate, which saveReminder,
 * computeDateBefore and scheduleAlarm then read. saveReminder checks the form, inserts or updates
 * the row, and arms an AlarmManager alarm through setAlarm with the reminder id as request code,
 * so deleteReminder and later edits can cancel it.
 */
package com.talmero.notifiCAtion;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.talmero.notifiCAtion.Services.TalmeroListTextView;
import com.talmero.notifiCAtion.Services.NetworkUtils;
import com.talmero.notifiCAtion.UI.AdnoteActivity;
import com.talmero.notifiCAtion.adapter.TextRowAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Form activity; clicks on the date field, the same-day checkbox, the status labels and all three
 * buttons are routed through onClick.
 */
public class AddTaxReminders extends AdnoteActivity implements View.OnClickListener {
	public static String logTag = "AddTaxReminders";
	/**
	 * The two status strings are written to the alarm-status column and compared against the extra
	 * when editing; only setStatus arms an alarm on save.
	 */
	public static String setStatus = "Set";
	public static String notSetStatus = "Not Set";
	/**
	 * Launch mode from the "CLICK" extra; onCreate and onClick call equals on it, so the extra has
	 * to be present.
	 */
	String clickSource;
	/**
	 * Current choice of the on/off labels, defaulting to setStatus.
	 */
	String reminderStatus;
	/**
	 * Row id of the reminder being edited; onCreate only reads it in the two edit modes, so it
	 * stays 0 in add mode.
	 */
	int reminderId;
	CheckBox sameDayCheckBox;
	LinearLayout frequencyLayout, statusLayout, addLayout, editLayout;

	AdView adView;

	LinearLayout adLayout;

	EditText titleInput, dateInput, advanceDaysInput;
	Spinner frequencySpinner;
	Button saveButton, deleteButton, editButton;
	/**
	 * yyyy-MM-dd form of the chosen date, set by setDate or from the stored start date; the date
	 * field shows a different, display-only text.
	 */
	String alarmDate;
	/**
	 * current* seed the picker with today; selected* hold the chosen date with a zero-based month,
	 * as Calendar uses.
	 */
	int currentYear, currentMonth, currentDay, selectedYear, selectedMonth, selectedDay;
	ReminderDatabaseHelper dbHelper;
	Context context;
	/**
	 * Spinner entries; position 0 means no repeat and is stored as an empty string.
	 */
	ArrayList frequencyOptions;
	TextRowAdapter frequencyAdapter;
	TalmeroListTextView onTextView, ofTextView, orTextView, beforeTextView, setTitleTextView, setDateTextView,
			setAdvanceTextView, noteTextView;

	@Override
	public void onClick(View v) {
		// The base activity's onClick runs first; the switch then dispatches by view id.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.et_date:
			setDate(v);
			break;
		// Checking same-day greys the "or" and "before" labels and clears and disables the day
		// count; unchecking re-enables it with a default of 1.
		case R.id.cb_remindOnSameDay:
			if (sameDayCheckBox.isChecked()) {
				orTextView.setTextColor(getResources().getColor(R.color.gray1));
				beforeTextView.setTextColor(getResources().getColor(R.color.gray1));
				sameDayCheckBox.setTextColor(getResources().getColor(R.color.Black));
				advanceDaysInput.setText("");
				advanceDaysInput.setEnabled(false);
			} else {
				orTextView.setTextColor(getResources().getColor(R.color.Black));
				beforeTextView.setTextColor(getResources().getColor(R.color.Black));
				sameDayCheckBox.setTextColor(getResources().getColor(R.color.gray1));
				advanceDaysInput.setEnabled(true);
				advanceDaysInput.setText("1");
			}
			break;
		// The on and off labels work as a two-way toggle: the chosen one turns black and sets
		// reminderStatus.
		case R.id.tv_on:
			reminderStatus = setStatus;
			onTextView.setTextColor(getResources().getColor(R.color.Black));
			ofTextView.setTextColor(getResources().getColor(R.color.gray1));
			break;
		case R.id.tv_of:
			reminderStatus = notSetStatus;
			ofTextView.setTextColor(getResources().getColor(R.color.Black));
			onTextView.setTextColor(getResources().getColor(R.color.gray1));
			break;
		case R.id.bt_save:
			// In AlarmFire mode the form is hidden, so the button just closes the screen;
			// otherwise it saves.
			if (clickSource.equals("AlarmFire")) {
				finish();
			} else {
				saveReminder();
			}
			break;
		case R.id.bt_delete:
			deleteReminder();
			break;
		case R.id.bt_edit:
			// Same handling as bt_save.
			if (clickSource.equals("AlarmFire")) {
				finish();
			} else {
				saveReminder();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_tax_reminders);
		context = this;
		dbHelper = new ReminderDatabaseHelper(context);
		headerTitle.setText("notifiCAtion");
		coBrandIcon.setVisibility(View.GONE);

		adLayout = (LinearLayout) findViewById(R.id.ll_adMob);
		// The ad is only requested when a network is available; otherwise its container is hidden.
		if (NetworkUtils.isNetworkAvailable(context)) {
			adView = (AdView) findViewById(R.id.adMob);
			final AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} else {
			adLayout.setVisibility(View.GONE);
		}
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/ButterUnsalted.ttf");
		titleInput = (EditText) findViewById(R.id.et_title);
		dateInput = (EditText) findViewById(R.id.et_date);
		advanceDaysInput = (EditText) findViewById(R.id.et_remindAdvance);
		frequencySpinner = (Spinner) findViewById(R.id.sp_frequency);
		saveButton = (Button) findViewById(R.id.bt_save);
		deleteButton = (Button) findViewById(R.id.bt_delete);
		editButton = (Button) findViewById(R.id.bt_edit);
		onTextView = (TalmeroListTextView) findViewById(R.id.tv_on);
		ofTextView = (TalmeroListTextView) findViewById(R.id.tv_of);
		sameDayCheckBox = (CheckBox) findViewById(R.id.cb_remindOnSameDay);
		orTextView = (TalmeroListTextView) findViewById(R.id.tv_or);
		beforeTextView = (TalmeroListTextView) findViewById(R.id.tv_before);
		setTitleTextView = (TalmeroListTextView) findViewById(R.id.tv_setTitle);
		setDateTextView = (TalmeroListTextView) findViewById(R.id.tv_setDate);
		setAdvanceTextView = (TalmeroListTextView) findViewById(R.id.tv_setRemindAdvance);
		noteTextView = (TalmeroListTextView) findViewById(R.id.tv_note);
		frequencyLayout = (LinearLayout) findViewById(R.id.ll_frequency);
		statusLayout = (LinearLayout) findViewById(R.id.ll_status);
		addLayout = (LinearLayout) findViewById(R.id.ll_add);
		editLayout = (LinearLayout) findViewById(R.id.ll_edit);

		titleInput.setTypeface(typeface);
		dateInput.setTypeface(typeface);
		advanceDaysInput.setTypeface(typeface);
		saveButton.setTypeface(typeface);
		editButton.setTypeface(typeface);
		deleteButton.setTypeface(typeface);
		sameDayCheckBox.setTypeface(typeface);
		// Default add form: same-day checked and the advance input disabled, matching the checked
		// branch in onClick.
		sameDayCheckBox.setChecked(true);
		orTextView.setTextColor(getResources().getColor(R.color.gray1));
		beforeTextView.setTextColor(getResources().getColor(R.color.gray1));
		advanceDaysInput.setEnabled(false);

		saveButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		dateInput.setOnClickListener(this);
		onTextView.setOnClickListener(this);
		ofTextView.setOnClickListener(this);
		sameDayCheckBox.setOnClickListener(this);
		// Today's date, used only as the date picker's starting point.
		Calendar currentDate = Calendar.getInstance();
		currentYear = currentDate.get(Calendar.YEAR);
		currentMonth = currentDate.get(Calendar.MONTH);
		currentDay = currentDate.get(Calendar.DAY_OF_MONTH);

		// Order matters: saveReminder treats position 0 as no repeat, and onCreate matches stored
		// text against these entries.
		frequencyOptions = new ArrayList();
		frequencyOptions.add("No");
		frequencyOptions.add("Daily");
		frequencyOptions.add("Weekly");
		frequencyOptions.add("Monthly");
		frequencyOptions.add("Quarterly");
		frequencyOptions.add("Half Yearly");
		frequencyOptions.add("Yearly");
		frequencyAdapter = new TextRowAdapter(this, R.layout.gender_row, frequencyOptions);
		frequencyAdapter.setDropDownViewResource(R.layout.gender_dropdown);
		frequencySpinner.setAdapter(frequencyAdapter);
		reminderStatus = setStatus;
		onTextView.setTextColor(getResources().getColor(R.color.Black));
		clickSource = getIntent().getStringExtra("CLICK");
		// Both edit modes fill the form from extras keyed by the database column names; missing
		// int extras default to 0.
		if (clickSource.equals("OnItemClick") || clickSource.equals("AlarmFire")) {
			addLayout.setVisibility(View.GONE);
			editLayout.setVisibility(View.VISIBLE);
			reminderId = getIntent().getIntExtra(ReminderDatabaseHelper.COLUMN_ID, 0);
			String name = getIntent().getStringExtra(ReminderDatabaseHelper.COLUMN_NAME);
			String startDate = getIntent().getStringExtra(ReminderDatabaseHelper.COLUMN_START_DATE);
			int advanceDays = getIntent().getIntExtra(ReminderDatabaseHelper.COLUMN_REMIND_IN_ADVANCE, 0);
			String frequency = getIntent().getStringExtra(ReminderDatabaseHelper.COLUMN_FREQUENCY);
			String status = getIntent().getStringExtra(ReminderDatabaseHelper.COLUMN_ALARM_STATUS);

			// Advance days become text so that 0 can be shown as an empty field with same-day
			// checked.
			String remindInAdvance = String.valueOf(advanceDays);

			alarmDate = startDate;
			// The stored start date is yyyy-MM-dd. "Y-03-05" is shown as "05 Mar, Y".
			String alarmDateSplit[] = startDate.split("-");
			String alarmDay = alarmDateSplit[2];
			String alarmMonth = getMonthName(Integer.parseInt(alarmDateSplit[1]));
			String alarmYear = alarmDateSplit[0];
			String alarmDateMonthYear = alarmDay + " " + alarmMonth + ", " + alarmYear;

			// The parsed date seeds selected*; the month is reduced by one to Calendar's
			// zero-based form, e.g. "03" becomes 2, so saving without reopening the picker keeps
			// the stored date.
			selectedYear = Integer.parseInt(alarmYear);
			selectedMonth = Integer.parseInt(alarmDateSplit[1]) - 1;
			selectedDay = Integer.parseInt(alarmDay);

			if (remindInAdvance.equals("0")) {
				remindInAdvance = "";
				sameDayCheckBox.setChecked(true);
				orTextView.setTextColor(getResources().getColor(R.color.gray1));
				beforeTextView.setTextColor(getResources().getColor(R.color.gray1));
				sameDayCheckBox.setTextColor(getResources().getColor(R.color.Black));
				advanceDaysInput.setEnabled(false);
			} else {
				sameDayCheckBox.setChecked(false);
				orTextView.setTextColor(getResources().getColor(R.color.Black));
				beforeTextView.setTextColor(getResources().getColor(R.color.Black));
				sameDayCheckBox.setTextColor(getResources().getColor(R.color.gray1));
				advanceDaysInput.setEnabled(true);
				advanceDaysInput.setText(remindInAdvance);
			}

			titleInput.setText(name);
			dateInput.setText(alarmDateMonthYear);
			// The trimmed stored frequency is compared with each spinner entry; the empty string
			// stored for "No" matches nothing and leaves position 0 selected.
			if (frequency != null) {
				for (int i = 0; i < frequencyOptions.size(); i++) {
					if (frequency.trim().equals(frequencySpinner.getItemAtPosition(i).toString())) {
						frequencySpinner.setSelection(i);
					}
				}
			}
			// A status other than the two known strings keeps the setStatus default set earlier.
			if (status.equals(setStatus)) {
				reminderStatus = setStatus;
				onTextView.setTextColor(getResources().getColor(R.color.Black));
				ofTextView.setTextColor(getResources().getColor(R.color.gray1));
			} else if (status.equals(notSetStatus)) {
				reminderStatus = notSetStatus;
				onTextView.setTextColor(getResources().getColor(R.color.gray1));
				ofTextView.setTextColor(getResources().getColor(R.color.Black));
			}
			// Alarm mode hides every input and both button rows, showing title, date and advance
			// as plain text instead.
			if (clickSource.equals("AlarmFire")) {
				titleInput.setVisibility(View.GONE);
				dateInput.setVisibility(View.GONE);
				sameDayCheckBox.setVisibility(View.GONE);
				orTextView.setVisibility(View.GONE);
				advanceDaysInput.setVisibility(View.GONE);
				beforeTextView.setVisibility(View.GONE);
				frequencyLayout.setVisibility(View.GONE);
				statusLayout.setVisibility(View.GONE);
				saveButton.setVisibility(View.GONE);
				noteTextView.setVisibility(View.GONE);
				addLayout.setVisibility(View.GONE);
				editLayout.setVisibility(View.GONE);
				setTitleTextView.setVisibility(View.VISIBLE);
				setDateTextView.setVisibility(View.VISIBLE);
				setAdvanceTextView.setVisibility(View.VISIBLE);
				setTitleTextView.setText(name);
				setDateTextView.setText(alarmDateMonthYear);
				// An empty advance means same day; 1 gives "1 day before", 3 gives "3 days
				// before".
				if (remindInAdvance.equals("")) {
					setAdvanceTextView.setText("On same day");
				} else if (remindInAdvance.equals("1")) {
					setAdvanceTextView.setText(remindInAdvance + " day before");
				} else {
					setAdvanceTextView.setText(remindInAdvance + " days before");
				}
			}
		}
	}

	/**
	 * Checks the form, writes the row, re-arms the alarm and closes with RESULT_OK; on invalid
	 * input it only shows toasts and the screen stays open.
	 */
	public void saveReminder() {
		int alarmId;
		ContentValues initialValues = new ContentValues();
		String name = titleInput.getText().toString();
		String startDate = "";
		String endDate = "2020-12-30";
		String remindInAdvance;
		String frequency = frequencySpinner.getItemAtPosition(frequencySpinner.getSelectedItemPosition()).toString();

		// remindInAdvance ends as "0" for same day or a blank field, as the typed count otherwise,
		// and as "" when the typed count parses to zero, e.g. "00", which is rejected below.
		if (sameDayCheckBox.isChecked()) {
			remindInAdvance = "0";
		} else {
			remindInAdvance = advanceDaysInput.getText().toString();
			if (remindInAdvance.equals("")) {
				remindInAdvance = "0";
			} else if (Integer.parseInt(advanceDaysInput.getText().toString()) == 0) {
				remindInAdvance = "";
			}
		}
		// The "No" entry is stored as an empty frequency.
		if (frequency.equals(frequencySpinner.getItemAtPosition(0).toString())) {
			frequency = "";
		}
		// This local shadows the alarmDate field and holds the displayed text, used here only to
		// check that a date was picked.
		String alarmDate = dateInput.getText().toString();
		if (alarmDate.equals("") || alarmDate == null || remindInAdvance.equals("")) {
			if (alarmDate.equals("") || alarmDate == null) {
				Toast.makeText(AddTaxReminders.this, "Enter Alarm date", Toast.LENGTH_LONG).show();
			}
			if (remindInAdvance.equals("")) {
				Toast.makeText(AddTaxReminders.this, "Reminder in Advance days should not be 0", Toast.LENGTH_LONG)
						.show();
			}
		} else {
			// Reminder day is the chosen date minus the advance days, parsed back to a Date at
			// midnight.
			String appropriateDate = computeDateBefore(remindInAdvance);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date reminderDate = null;

			try {
				reminderDate = sdf.parse(appropriateDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Date currentDate = new Date();

			// Since reminderDate is midnight, a reminder day of today is already before the
			// current time and is refused, so it must fall on a later day; e.g. today the 5th,
			// date the 7th, 2 days before gives the 5th and is refused.
			if (currentDate.after(reminderDate) || currentDate.equals(reminderDate)) {
				Toast.makeText(AddTaxReminders.this, "Alarm date should be greater than today's date",
						Toast.LENGTH_LONG).show();
			} else {
				// the stored start date is the yyyy-MM-dd value, not the displayed text
				startDate = this.alarmDate;
				initialValues.clear();
				initialValues.put(ReminderDatabaseHelper.COLUMN_NAME, name);
				initialValues.put(ReminderDatabaseHelper.COLUMN_START_DATE, startDate);
				initialValues.put(ReminderDatabaseHelper.COLUMN_END_DATE, endDate);
				initialValues.put(ReminderDatabaseHelper.COLUMN_REMIND_IN_ADVANCE, remindInAdvance);
				initialValues.put(ReminderDatabaseHelper.COLUMN_FREQUENCY, frequency);
				initialValues.put(ReminderDatabaseHelper.COLUMN_ALARM_STATUS, reminderStatus);
				Log.v(AddTaxReminders.logTag, "start_date  :" + startDate);
				// Edit mode updates the row by id and cancels any alarm armed under that id before
				// re-arming; the cancel matches because it uses the same service and request code,
				// and Intent extras are ignored when PendingIntents are matched.
				if (clickSource.equals("OnItemClick")) {
					String whereClause = ReminderDatabaseHelper.COLUMN_ID + " = " + reminderId;
					dbHelper.updateReminder(initialValues, whereClause);
					Intent intent = new Intent(context, AlarmService.class);
					PendingIntent pendingIntent = PendingIntent.getService(AddTaxReminders.this, reminderId, intent,
							PendingIntent.FLAG_CANCEL_CURRENT);

					AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
					alarmManager.cancel(pendingIntent);

					// An edit that switches the status off leaves the alarm cancelled.
					if (reminderStatus.equals(setStatus)) {
						alarmId = reminderId;
						scheduleAlarm(alarmId, name, startDate, endDate, remindInAdvance, frequency);
					}

				} else {
					// The new row's id from getLastId becomes the alarm request code, so it is
					// read right after the insert.
					dbHelper.insertReminder(initialValues);
					alarmId = dbHelper.getLastId();
					if (reminderStatus.equals(setStatus)) {
						scheduleAlarm(alarmId, name, startDate, endDate, remindInAdvance, frequency);
					}
				}
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back reports RESULT_CANCELED, unlike save and delete, which report RESULT_OK.
		setResult(RESULT_CANCELED);
		finish();

	}

	/**
	 * Opens a date picker starting at today, not at a date already chosen.
	 */
	public void setDate(View v) {
		new DatePickerDialog(AddTaxReminders.this, new DatePickerDialog.OnDateSetListener() {
			@SuppressLint("NewApi")
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// Stores the pick in selected* (month zero-based) and in two text forms; e.g.
				// month 1, day 7 gives "07 Feb, Y" on screen and "Y-02-07" in alarmDate.
				selectedYear = year;
				selectedMonth = month;
				selectedDay = day;
				String sDay, sMonth;
				int Month = month + 1;
				String monthName = getMonthName(Month);
				// Month and day are zero-padded to two digits for the yyyy-MM-dd form.
				if (Month < 10) {
					sMonth = "0" + String.valueOf(Month);
				} else {
					sMonth = String.valueOf(Month);
				}
				if (day < 10) {
					sDay = "0" + String.valueOf(day);
				} else {
					sDay = String.valueOf(day);
				}
				dateInput.setText(sDay + " " + monthName + ", " + year);
				alarmDate = year + "-" + sMonth + "-" + sDay;

			}
		}, currentYear, currentMonth, currentDay).show();
	}

	/**
	 * Maps a one-based month 1 to 12 to its three-letter name; any other value returns null.
	 */
	public String getMonthName(int month) {
		String monthName = null;
		if (month == 1) {
			monthName = "Jan";
		} else if (month == 2) {
			monthName = "Feb";
		} else if (month == 3) {
			monthName = "Mar";
		} else if (month == 4) {
			monthName = "Apr";
		} else if (month == 5) {
			monthName = "May";
		} else if (month == 6) {
			monthName = "Jun";
		} else if (month == 7) {
			monthName = "Jul";
		} else if (month == 8) {
			monthName = "Aug";
		} else if (month == 9) {
			monthName = "Sep";
		} else if (month == 10) {
			monthName = "Oct";
		} else if (month == 11) {
			monthName = "Nov";
		} else if (month == 12) {
			monthName = "Dec";
		}
		return monthName;
	}

	/**
	 * Returns the chosen date moved back by the advance days as year-month-day without zero
	 * padding; e.g. 5 March minus 2 gives "Y-3-3", which the yyyy-MM-dd parser in saveReminder
	 * still reads. An empty count counts as zero.
	 */
	public String computeDateBefore(String remindInAdvance) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, selectedDay);
		cal.set(Calendar.MONTH, selectedMonth);
		cal.set(Calendar.YEAR, selectedYear);
		int remindBeforeDays;
		if (remindInAdvance.equals("")) {
			remindBeforeDays = 0;
		} else {
			remindBeforeDays = Integer.parseInt(remindInAdvance);
		}
		// Subtracting from DAY_OF_YEAR rolls across month and year boundaries, e.g. 1 January
		// minus 1 gives 31 December of the year before.
		cal.add(Calendar.DAY_OF_YEAR, -remindBeforeDays);
		int appropriateDay = cal.get(Calendar.DAY_OF_MONTH);
		int appropriateMonth = cal.get(Calendar.MONTH);
		int appropriateYear = cal.get(Calendar.YEAR);
		// Calendar months are zero-based, so one is added for the text form.
		appropriateMonth++;
		String appropriateDate = appropriateYear + "-" + appropriateMonth + "-" + appropriateDay;
		return appropriateDate;
	}

	/**
	 * Deletes the row for reminderId, cancels its alarm and closes with RESULT_OK.
	 */
	public void deleteReminder() {
		dbHelper.deleteReminder(reminderId);
		PendingIntent pendingIntent = PendingIntent.getService(AddTaxReminders.this, reminderId,
				new Intent(context, AlarmService.class), PendingIntent.FLAG_CANCEL_CURRENT);
		((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(pendingIntent);
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Schedules one alarm, not a repeating one, at 10:00 on the reminder day.
	 */
	public void scheduleAlarm(int alarmId, String msg, String startDate, String endDate, String remindInAdvance,
			String frequency) {
		// Recomputes the same reminder day as computeDateBefore, but keeps it as a Calendar to
		// pass to setAlarm.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, selectedDay);
		cal.set(Calendar.MONTH, selectedMonth);
		cal.set(Calendar.YEAR, selectedYear);
		int remindBeforeDays;
		if (remindInAdvance.equals("")) {
			remindBeforeDays = 0;
		} else {
			remindBeforeDays = Integer.parseInt(remindInAdvance);
		}
		cal.add(Calendar.DAY_OF_YEAR, -remindBeforeDays);
		int appropriateDay = cal.get(Calendar.DAY_OF_MONTH);
		int appropriateMonth = cal.get(Calendar.MONTH);
		int appropriateYear = cal.get(Calendar.YEAR);

		// setAlarm works on a clone, so the day read above for the toast is unchanged.
		setAlarm(this, alarmId, msg, cal);
		// appropriateMonth is zero-based, as Calendar gives it; it is incremented for the toast text.
		appropriateMonth++;
		String monthName = getMonthName(appropriateMonth);
		Toast.makeText(this, "We will remind you on " + appropriateDay + " " + monthName + ", " + appropriateYear
				+ " at 10:00 am", Toast.LENGTH_LONG).show();
	}

	/**
	 * Sets a reminder's alarm for 10:00 on the given day. The request code is alarmId, so
	 * FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for the same reminder.
	 */
	static void setAlarm(Context context, int alarmId, String msg, Calendar day) {
		Intent intent = new Intent(context, AlarmService.class);
		// AlarmService receives the title under "ALARM" and the reminder id under "ID".
		intent.putExtra("ALARM", msg);
		intent.putExtra("ID", alarmId);
		PendingIntent pendingIntent = PendingIntent.getService(context, alarmId, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
		// Working on a clone leaves the caller's Calendar untouched; only hour, minute and second
		// are set, and the day comes from the caller.
		Calendar alarmTime = (Calendar) day.clone();
		alarmTime.set(Calendar.HOUR_OF_DAY, 10);
		alarmTime.set(Calendar.MINUTE, 0);
		alarmTime.set(Calendar.SECOND, 0);
		// RTC_WAKEUP fires at wall-clock time and wakes the device if it is asleep.
		alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pendingIntent);
	}
}
