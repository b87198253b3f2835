/*
 * Shows two lists: the tax calendar's events for the category picked in the spinner, and every
 * saved reminder. The spinner's position picks a name from categories and reloads the event list.
 * The reminder list loads on start and reloads only when AddTaxReminders returns RESULT_OK for
 * REMINDER_REQUEST. The add button opens AddTaxReminders empty, and a reminder row opens it with
 * that reminder's extras. An ad is requested only while a network is connected; otherwise its
 * container is hidden.
 */
package com.talmero.notifiCAtion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.talmero.notifiCAtion.Services.NetworkUtils;
import com.talmero.notifiCAtion.UI.AdnoteActivity;
import com.talmero.notifiCAtion.adapter.ReminderAdapter;
import com.talmero.notifiCAtion.adapter.TaxAdapter;
import com.talmero.notifiCAtion.database.TaxCalendar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

/**
 * The indicative tax calendar, filtered by category, and the saved reminders. Reminders are added
 * and edited in AddTaxReminders, which answers RESULT_OK when the stored list changed.
 */
public class TaxCalendarAcivity extends AdnoteActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener {

	/**
	 * This is the request code onActivityResult checks for; results for any other code are
	 * ignored.
	 */
	static final int REMINDER_REQUEST = 1;

	// "All" shows every event; the others are the categories of TaxCalendar's seed rows.
	static final String[] categories = { "All", "Income Tax", "Service Tax", "TDS/TCS", "PF", "ESI" };

	/**
	 * The spinner's positions index the categories array, so the spinner's adapter must keep being
	 * built from that same array.
	 */
	Spinner categorySpinner;
	ListView taxListView, reminderListView;
	Button addButton;
	/**
	 * Kept so a row click can find its reminder by position. showReminders sets this list and the
	 * adapter together, so both always hold the same rows.
	 */
	ArrayList<Bundle> reminders;
	LinearLayout adContainer;
	AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tax_calendar);
		headerTitle.setText("Tax Calendar");
		coBrandIcon.setVisibility(View.GONE);

		adContainer = (LinearLayout) findViewById(R.id.ll_adMob);
		if (NetworkUtils.isConnected(this)) {
			adView = (AdView) findViewById(R.id.adMob);
			adView.loadAd(new AdRequest.Builder().build());
		} else {
			adContainer.setVisibility(View.GONE);
		}

		categorySpinner = (Spinner) findViewById(R.id.sp_category);
		categorySpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.gender_dropdown, categories));
		categorySpinner.setOnItemSelectedListener(this);
		taxListView = (ListView) findViewById(R.id.lv_taxCalendar);
		reminderListView = (ListView) findViewById(R.id.lv_reminders);
		reminderListView.setOnItemClickListener(this);
		addButton = (Button) findViewById(R.id.bt_addReminder);
		addButton.setOnClickListener(this);

		// Starts on All, the first entry of categories.
		showEvents(categories[0]);
		showReminders();
	}

	void showEvents(String category) {
		ArrayList<Bundle> events = new TaxCalendar(this).getEventsByCategory(category, this);
		taxListView.setAdapter(new TaxAdapter(this, R.layout.tax_row, events));
	}

	void showReminders() {
		reminders = new ReminderDatabaseHelper(this).getAllReminders();
		reminderListView.setAdapter(new ReminderAdapter(this, R.layout.reminder_row, reminders));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.bt_addReminder) {
			Intent intent = new Intent(this, AddTaxReminders.class);
			intent.putExtra("CLICK", "Add");
			// The CLICK extra tells AddTaxReminders how it was opened: "Add" here, "OnItemClick"
			// for a row.
			startActivityForResult(intent, REMINDER_REQUEST);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, AddTaxReminders.class);
		intent.putExtra("CLICK", "OnItemClick");
		// Every column of the tapped reminder's Bundle goes into the extras.
		intent.putExtras(reminders.get(position));
		startActivityForResult(intent, REMINDER_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or unchanged edit leaves the shown list as it is.
		if (requestCode == REMINDER_REQUEST && resultCode == RESULT_OK) {
			showReminders();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		showEvents(categories[position]);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.right_enter, R.anim.right_exit);
	}
}
