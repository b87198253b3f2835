/*
 * Builds one list row per reminder from a list of Bundles whose keys are ReminderDatabaseHelper
 * column names. getView inflates reminder_row only when no recycled view is supplied and keeps its
 * four TextViews in a holder stored as the row's tag. Every call then reads the start date, name,
 * frequency and alarm status at that position and formats the date with
 * AddTaxReminders.getMonthName. It sets the text, a shared colour and the font that the
 * constructor loads once for all rows.
 */
package com.talmero.notifiCAtion.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talmero.notifiCAtion.AddTaxReminders;
import com.talmero.notifiCAtion.R;
import com.talmero.notifiCAtion.ReminderDatabaseHelper;

import java.util.ArrayList;

/**
 * Adapter that displays one row for each tax reminder.
 */


public class ReminderAdapter extends ArrayAdapter<Bundle> {

	private Activity activity;
	/**
	 * getView reads rows through this reference to the constructor's list, not through getItem.
	 */
	private ArrayList<Bundle> reminders = new ArrayList<Bundle>();
	private final LayoutInflater inflater;
	Typeface typeface;
	AddTaxReminders calendarDetails;
	private final String label;
	String tag = getClass().getSimpleName();
	int resource;
	static int sizeLimit = 8;

	/**
	 * Caches the TextViews of a freshly inflated row so that a recycled row needs no findViewById
	 * lookups.
	 */
	private class ReminderHolder {
		public TextView dateView;
		public TextView descriptionView;
		public TextView categoryView;
		public TextView statusView;
	}

	public ReminderAdapter(Activity activity, int layout,
			ArrayList<Bundle> list) {
		super(activity, layout, list);
		this.activity = activity;
		resource = layout;
		reminders = list;
		inflater = LayoutInflater.from(activity);
		label = "Position ";
		// The font asset is loaded once per adapter, and every row reuses this one Typeface.
		typeface = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/ButterUnsalted.ttf");
		calendarDetails = new AddTaxReminders();
	}    

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// With a null root, inflate returns the row itself instead of attaching it to a
			// parent.
			final ViewGroup nullParent = null;
			ReminderHolder holder = new ReminderHolder();
			convertView = activity.getLayoutInflater().inflate(
					R.layout.reminder_row, nullParent);

			holder.dateView = (TextView) convertView
					.findViewById(R.id.tv_date);
			holder.descriptionView = (TextView) convertView
					.findViewById(R.id.tv_description);
			holder.categoryView = (TextView) convertView
					.findViewById(R.id.tv_category);
			holder.statusView = (TextView) convertView
					.findViewById(R.id.tv_status);

			convertView.setTag(holder);
		} else {
			((ReminderHolder) convertView.getTag()).dateView
					.setTag(position);
			((ReminderHolder) convertView.getTag()).descriptionView
					.setTag(position);
			((ReminderHolder) convertView.getTag()).categoryView
					.setTag(position);
			((ReminderHolder) convertView.getTag()).statusView
					.setTag(position);
		}

		ReminderHolder reminderHolder = (ReminderHolder) convertView.getTag();

		String treatedDate, statusStr;
		// Bundle.getString returns null for a missing key, and the date, frequency and status
		// reads below do not check for null.
		String date = reminders.get(position).getString(ReminderDatabaseHelper.COLUMN_START_DATE);
		String description = reminders.get(position).getString(ReminderDatabaseHelper.COLUMN_NAME);
		String category = reminders.get(position).getString(ReminderDatabaseHelper.COLUMN_FREQUENCY);
		String status = reminders.get(position).getString(ReminderDatabaseHelper.COLUMN_ALARM_STATUS);

		// The start date must be "yyyy-MM-dd". Parts [yyyy, MM, dd] become "dd
		// <getMonthName(MM)>, yyyy". A null date throws NullPointerException, fewer than three
		// parts throws ArrayIndexOutOfBoundsException, and a non-numeric month throws
		// NumberFormatException.
		String[] dateParts = date.split("-");// yyyy-MM-dd

		// parseInt drops a leading zero in the month, so the part "03" passes 3 to getMonthName,
		// while the day part is shown as written, for example "05".
		treatedDate = dateParts[2] + " " + calendarDetails.getMonthName(Integer.parseInt(dateParts[1]))+ ", " + dateParts[0];

		reminderHolder.dateView.setText(treatedDate);
		reminderHolder.descriptionView.setText(description);
		// An empty frequency is shown as "Once", and a null frequency throws NullPointerException
		// at equals.
		if(category.equals("")){
			reminderHolder.categoryView.setText("Once");
		}else{
			reminderHolder.categoryView.setText(category);
		}  
		// Only a status equal to AddTaxReminders.setStatus counts as on and is drawn black, also on
		// a recycled row that was grey. Any other value is "Off" and greys the row, and a null
		// status throws.
		int rowColor;
		if(status.equals(AddTaxReminders.setStatus)) {
			statusStr = "On";
			rowColor = activity.getResources().getColor(R.color.Black);
		} else {
			statusStr = "Off";
			rowColor = activity.getResources().getColor(R.color.gray1);
		}
		// All four views get the same colour, so a row is drawn entirely black or entirely grey.
		reminderHolder.dateView.setTextColor(rowColor);
		reminderHolder.descriptionView.setTextColor(rowColor);
		reminderHolder.categoryView.setTextColor(rowColor);
		reminderHolder.statusView.setTextColor(rowColor);

		reminderHolder.statusView.setText(statusStr);

		reminderHolder.dateView.setTypeface(typeface);
		reminderHolder.descriptionView.setTypeface(typeface);
		reminderHolder.categoryView.setTypeface(typeface);
		reminderHolder.statusView.setTypeface(typeface);

		// postInvalidate asks for a redraw and may be called from any thread.
		convertView.postInvalidate();

		// return list item
		return convertView;
	}
}
