/*
 * Builds one list row per tax calendar entry from Bundles keyed by TaxCalendar column names.
 * getView inflates tax_row only when no recycled view is given and keeps its three TextViews in a
 * holder stored as the row's tag. Each call reads the date, description and category at that
 * position and shows the date as a day and a month name from AddTaxReminders.getMonthName. Every
 * row uses the one font loaded in the constructor, and there is no status or colour handling.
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

import com.talmero.notifiCAtion.R;
import com.talmero.notifiCAtion.AddTaxReminders;
import com.talmero.notifiCAtion.database.TaxCalendar;

import java.util.ArrayList;

/**
 * Adapter that displays one row for each tax calendar entry.
 */


public class TaxAdapter extends ArrayAdapter<Bundle> {

	private Activity activity;
	private ArrayList<Bundle> reminders = new ArrayList<Bundle>();
	private final LayoutInflater inflater;
	Typeface typeface;
	AddTaxReminders calendarDetails;
	private final String label;
	String tag = getClass().getSimpleName();
	int resource;
	static int sizeLimit = 8;

	/**
	 * Caches the three TextViews of an inflated row so that recycled rows skip findViewById.
	 */
	private class TaxHolder {
		public TextView dateView;
		public TextView descriptionView;
		public TextView categoryView;
	}

	public TaxAdapter(Activity activity, int layout,
			ArrayList<Bundle> list) {
		super(activity, layout, list);
		this.activity = activity;
		resource = layout;
		reminders = list;
		inflater = LayoutInflater.from(activity);
		label = "Position ";
		typeface = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/ButterUnsalted.ttf");
		calendarDetails = new AddTaxReminders();
	}  

	@Override
	public View getView(int position, View convertView, ViewGroup parent)  {

		if (convertView == null) {
			// A null root makes inflate return the row itself, not attached to any parent.
			final ViewGroup nullParent = null;
			TaxHolder holder = new TaxHolder();
			convertView = activity.getLayoutInflater().inflate(
					R.layout.tax_row, nullParent);

			holder.dateView = (TextView) convertView
					.findViewById(R.id.tv_date);
			holder.descriptionView = (TextView) convertView
					.findViewById(R.id.tv_description);
			holder.categoryView = (TextView) convertView
					.findViewById(R.id.tv_category);

			convertView.setTag(holder);
		} else {
			((TaxHolder) convertView.getTag()).dateView
					.setTag(position);
			((TaxHolder) convertView.getTag()).descriptionView
					.setTag(position);
			((TaxHolder) convertView.getTag()).categoryView
					.setTag(position);            
		}

		TaxHolder taxHolder = (TaxHolder) convertView.getTag();

		String date = reminders.get(position).getString(TaxCalendar.COLUMN_DATE);
		String description = reminders.get(position).getString(TaxCalendar.COLUMN_DESCRIPTION);
		String category = reminders.get(position).getString(TaxCalendar.COLUMN_CATEGORY);
		// The date must have at least three dash-separated parts; a null date, too few parts or a
		// non-numeric month throws.
		String[] dateParts = date.split("-");// yyyy-MM-dd

		String day = dateParts[2];
		// parseInt turns a month part of "03" into 3 before getMonthName is called.
		String month = calendarDetails.getMonthName(Integer.parseInt(dateParts[1]));

		// The row shows only day and month, for example "dd <getMonthName(MM)>". The year is
		// left out.
		taxHolder.dateView.setText(day + " " +month);
		taxHolder.descriptionView.setText(description);
		// Unlike ReminderAdapter, an empty category is shown as it is, with no "Once" substitute.
		taxHolder.categoryView.setText(category);    

		taxHolder.dateView.setTypeface(typeface);
		taxHolder.descriptionView.setTypeface(typeface);
		taxHolder.categoryView.setTypeface(typeface);

		convertView.postInvalidate();

		return convertView;
	}
}
