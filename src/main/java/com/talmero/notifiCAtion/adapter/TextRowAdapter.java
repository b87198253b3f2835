/*
 * Shows a list of strings with the first row in grey and every other row in black. Each row's text
 * view is found by R.id.tv_gender inside whatever layout rowLayoutId names, and is cached in a
 * holder kept as the row's tag.
 */
package com.talmero.notifiCAtion.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talmero.notifiCAtion.R;

import java.util.List;

public class TextRowAdapter extends ArrayAdapter<String> {
	static class TextRowViewHolder {
		protected TextView textView;
	}

	/**
	 * Colour used only for the text at position 0; blackColor is used for all later rows.
	 */
	public static int grayColor = Color.parseColor("#C4C4C4");
	public static int blackColor = Color.parseColor("#000000");
	private String TAG = this.getClass().getSimpleName();
	private List<String> texts;
	public Activity activity;
	public int rowLayoutId;
	String currentText;

	public TextRowAdapter(Activity activity, int rowLayoutId, List<String> texts) {
		super(activity, rowLayoutId, texts);
		this.activity = activity;
		this.rowLayoutId = rowLayoutId;
		this.texts = texts;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextRowViewHolder holder;
		View rowView = convertView;
		if (rowView == null) {
			rowView = activity.getLayoutInflater().inflate(rowLayoutId, null);
			holder = new TextRowViewHolder();
			// The row layout must contain a TextView with this id, or the holder's view is null
			// and the binding below throws.
			holder.textView = (TextView) rowView.findViewById(R.id.tv_gender);
			// The view is tagged with its string here, and the tag is refreshed in the else branch
			// when the row is recycled.
			holder.textView.setTag(texts.get(position));
			rowView.setTag(holder);

		} else {
			((TextRowViewHolder) rowView.getTag()).textView
					.setTag(texts.get(position));
		}
		holder = (TextRowViewHolder) rowView.getTag();
		// Overwritten on each call, so it holds only the text of the row last bound.
		currentText = texts.get(position);
		// Colour and text are applied to a new and a recycled row alike.
		if (position == 0) {
			holder.textView.setText(currentText);
			holder.textView.setTextColor(grayColor);
		} else {
			holder.textView.setText(currentText);
			holder.textView.setTextColor(blackColor);
		}

		return rowView;
	}

}
