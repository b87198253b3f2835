/*
 * Renders each MessageRecord as one chat row with an incoming bubble, an outgoing bubble, an
 * optional date header, an optional unread banner and an attachment image. getView converts the
 * record to a Bundle, copies its fields into adapter fields and binds them to a recycled or newly
 * inflated chat_row view. Tapping the image sends a broadcast with the row's position and file
 * path, so a screen listening for it can act on the tap. The constructor records the screen
 * density and whether the screen is of normal size.
 */
package com.talmero.notifiCAtion.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmero.notifiCAtion.R;
import com.talmero.notifiCAtion.Services.TalmeroListTextView;
import com.talmero.notifiCAtion.Services.FileDownloader;
import com.talmero.notifiCAtion.Services.Logger;
import com.talmero.notifiCAtion.model.MessageRecord;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends ArrayAdapter<MessageRecord> {
	private static String TAG = "ChatAdapter";
	/**
	 * Values of the row being bound, copied from its record's Bundle; every getView call
	 * overwrites them, so they hold only the last row bound.
	 */
	String incomingText, outgoingText, date, incomingTime, outgoingTime;
	String filePath;
	String fileType = "";

	boolean showDate = false;
	boolean showUnread;
	boolean hasImage = false;
	boolean hasNoteFlag = false;

	/**
	 * Parsed from filePath for image attachments before the image view is pointed at it.
	 */
	Uri fileUri = null;


	private Activity activity;
	private int layoutResource;

	/**
	 * The same list handed to ArrayAdapter; getView and the image click handler both index into it
	 * by position.
	 */
	private List<MessageRecord> items;
	private int groupResource;
	ArrayList<String> pendingIncoming;
	ArrayList<String> pendingOutgoing;
	String searchQuery = null;

	int screenDensity = 0;
	boolean isNormalScreen = false;

	/**
	 * Position of the last tapped image; -1 until the first tap.
	 */
	int clickedPosition = -1;
	/**
	 * Full width and zero height with weight 1, so inside a vertical LinearLayout the height comes
	 * from the weight share; getView reapplies it to icMsgLayout on every bind.
	 */
	LinearLayout.LayoutParams messageLayoutParams;
	LinearLayout.LayoutParams rowLayoutParams;



	/**
	 * Cached views of one chat row, stored as the row's tag so recycled rows skip findViewById.
	 */
	static class ChatViewHolder {
		protected TalmeroListTextView incomingMsgView;
		protected TalmeroListTextView outgoingMsgView;
		protected TextView incomingTimeView;
		protected TextView outgoingTimeView;
		protected TextView dateView;
		protected TextView unreadView;
		protected LinearLayout incomingLayout;
		protected LinearLayout outgoingLayout;
		protected LinearLayout dateLayout;
		protected LinearLayout unreadLayout;
		protected LinearLayout imageLayout;
		LinearLayout icTimeLayout;
		ImageView imageView;
		LinearLayout icMsgLayout;
		LinearLayout mainRowLayout;
	}

	/**
	 * searchQuery may be null and is only logged. Screen density and size come from the activity's
	 * default display and its configuration.
	 */
	public ChatAdapter(Activity activity, int layoutResource,
	                   List<MessageRecord> items, int groupResource,
	                   String searchQuery) {
		super(activity, layoutResource, items);

		this.activity = activity;
		this.layoutResource = layoutResource;
		this.items = items;
		this.groupResource = groupResource;
		this.searchQuery = searchQuery;
		pendingIncoming = new ArrayList<String>();
		pendingOutgoing = new ArrayList<String>();
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenDensity = metrics.densityDpi;
		messageLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);

		rowLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);


		// Masks the size bits out of screenLayout; only a normal size changes state, setting
		// isNormalScreen, while the other branches just log.
		if ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			Logger.log(TAG, "Alex Large screen");
		} else if ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			isNormalScreen = true;
			Logger.log(TAG, "Alex Normal sized screen");
		} else if ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			Logger.log(TAG, "Alex Small sized screen");
		} else if ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			Logger.log(TAG, "Alex X-large sized screen");
		} else {
			Logger.log(TAG, "Screen size is neither large, normal or small");		
		}

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (convertView == null) {
			// The holder is final so the image click listener created below can read the image
			// tag.
			final ChatViewHolder holder = new ChatViewHolder();
			rowView = activity.getLayoutInflater().inflate(R.layout.chat_row,
					null);
			holder.mainRowLayout = (LinearLayout) rowView
					.findViewById(R.id.ll_mainRow);
			holder.icTimeLayout = (LinearLayout) rowView
					.findViewById(R.id.ll_icTime);
			holder.icMsgLayout = (LinearLayout) rowView
					.findViewById(R.id.ll_icMsg);
			holder.incomingMsgView = (TalmeroListTextView) rowView
					.findViewById(R.id.tv_incomingMsg);
			holder.outgoingMsgView = (TalmeroListTextView) rowView
					.findViewById(R.id.tv_outgoingMsg);
			// Web addresses become links each time the text is set.
			holder.incomingMsgView.setAutoLinkMask(Linkify.WEB_URLS);
			holder.incomingTimeView = (TextView) rowView
					.findViewById(R.id.tv_icTime);
			holder.outgoingTimeView = (TextView) rowView
					.findViewById(R.id.tv_outTime);
			holder.dateView = (TextView) rowView.findViewById(R.id.tv_date);
			holder.unreadView = (TextView) rowView
					.findViewById(R.id.tv_unreadTxt);
			// Each child view is tagged with its position on creation; for a recycled row only the
			// image, incoming text and main row tags are refreshed in the else branch.
			holder.mainRowLayout.setTag(position);
			holder.outgoingTimeView.setTag(position);
			holder.incomingTimeView.setTag(position);
			holder.dateView.setTag(position);
			holder.unreadView.setTag(position);
			holder.incomingMsgView.setTag(position);
			holder.outgoingMsgView.setTag(position);
			holder.incomingLayout = (LinearLayout) rowView
					.findViewById(R.id.ll_incoming);
			holder.outgoingLayout = (LinearLayout) rowView
					.findViewById(R.id.ll_outgoing);
			holder.dateLayout = (LinearLayout) rowView
					.findViewById(R.id.ll_date);
			holder.unreadLayout = (LinearLayout) rowView
					.findViewById(R.id.ll_unreadMsgs);
			holder.imageLayout = (LinearLayout) rowView
					.findViewById(R.id.ll_image);
			holder.imageView = (ImageView) rowView.findViewById(R.id.iv_image);
			holder.incomingMsgView.setTag(position);
			holder.imageView.setTag(position);
			holder.imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The position is read from the image tag at tap time, not from the captured
					// position, because the listener stays the one set when the row was created
					// while the tag is updated on each bind.
					clickedPosition = (Integer) holder.imageView.getTag();
					String thumbNailLocation = items.get(clickedPosition).getFilePath();
					// A null path goes out as an empty string, so the receiver always gets a
					// non-null file_location extra.
					if (thumbNailLocation == null) {
						thumbNailLocation = "";
					}
					// A receiver has to register for this action name to get the tap; the intent
					// carries the position and the path.
					Intent notifChatActivIntent = new Intent(
							"list.image.was.clicked");
					notifChatActivIntent.putExtra("clicked_position",
							clickedPosition);
					notifChatActivIntent.putExtra("file_location",
							thumbNailLocation);
					activity.sendBroadcast(notifChatActivIntent);
				}
			});
			rowView.setTag(holder);

		} else {
			((ChatViewHolder) rowView.getTag()).imageView.setTag(position);
			((ChatViewHolder) rowView.getTag()).incomingMsgView.setTag(position);
			((ChatViewHolder) rowView.getTag()).mainRowLayout.setTag(position);
		}

		ChatViewHolder holder = (ChatViewHolder) rowView.getTag();
		// Image, padding and layout params are reset before binding, since a recycled row still
		// carries the previous record's image.
		holder.imageView.setImageResource(0);
		holder.icTimeLayout.setPadding(0, 0, 0, 0);
		holder.imageView.setPadding(0, 0, 0, 0);
		holder.icMsgLayout.setLayoutParams(messageLayoutParams);

		// Keys read here must match those that MessageRecord.toBundle writes; a missing string key
		// yields null and a missing boolean key yields false.
		Bundle messageBundle = items.get(position).toBundle();
		filePath = "";
		fileType = "";
		date = messageBundle.getString("DATE");
		incomingText = messageBundle.getString("incoming");
		outgoingText = messageBundle.getString("outgoing");
		incomingTime = messageBundle.getString("incomingTime");
		outgoingTime = messageBundle.getString("outgoingTime");
		showDate = messageBundle
				.getBoolean("show_date");
		showUnread = messageBundle
				.getBoolean("show_unread");
		filePath = messageBundle.getString("file_path");
		fileType = messageBundle.getString("file_type");


		Logger.log(TAG, "Adapter pos " + position);
		Logger.log(TAG, "Adapter file path " + filePath);
		Logger.log(TAG, "Adapter file type " + fileType);
		Logger.log(TAG, "Is Search " + searchQuery);

		// A search, too, shows each row's own incoming text; searchQuery is only logged.
		holder.incomingMsgView.setText(incomingText);

		holder.outgoingMsgView.setText(outgoingText);

		// The date header takes space only in rows whose record sets show_date; otherwise it is
		// GONE.
		if (showDate) {
			holder.dateLayout.setVisibility(View.VISIBLE);
		} else {
			holder.dateLayout.setVisibility(View.GONE);
		}

		if (showUnread) {
			// The banner text comes from the record's Bundle, so its wording is set by the record,
			// not here.
			String textNo = messageBundle
					.getString("unread_txt");
			holder.unreadView.setText(textNo);
			holder.unreadLayout.setVisibility(View.VISIBLE);
		} else {
			holder.unreadLayout.setVisibility(View.GONE);
		}

		holder.dateView.setText(date);
		holder.incomingTimeView.setText(incomingTime);
		holder.outgoingTimeView.setText(outgoingTime);

		// "*NO_MSG" hides the whole bubble. The check reads the displayed text.
		if (holder.incomingMsgView.getText().toString()
				.equals("*NO_MSG")) {
			holder.incomingMsgView.setVisibility(View.GONE);
			holder.incomingLayout.setVisibility(View.GONE);
		} else {
			holder.incomingMsgView.setVisibility(View.VISIBLE);
			holder.incomingLayout.setVisibility(View.VISIBLE);
		}

		// Each side is tested on its own, so a row can show both bubbles, one of them or neither.
		if (holder.outgoingMsgView.getText().toString()
				.equals("*NO_MSG")) {
			holder.outgoingMsgView.setVisibility(View.GONE);
			holder.outgoingLayout.setVisibility(View.GONE);

		} else {

			holder.outgoingMsgView.setVisibility(View.VISIBLE);
			holder.outgoingLayout.setVisibility(View.VISIBLE);

		}

		holder.imageView.setImageResource(0);
		holder.icTimeLayout.setPadding(0, 0, 0, 0);
		holder.imageView.setPadding(0, 0, 0, 0);
		holder.icMsgLayout.setLayoutParams(messageLayoutParams);


		// Attachment handling runs only for a non-empty path. Example: type "I" with a path
		// containing FileDownloader.storageDir shows the image at that URI, and any other path
		// shows the download icon; type "O" shows the attachment icon once the file is in that
		// directory; any other type shows the attachment icon.
		if (filePath != null && filePath.length() > 0) {

			if (fileType
					.equalsIgnoreCase("I")) {

				fileUri = Uri.parse(filePath);
				// A path inside the download directory counts as already downloaded; any other
				// path is shown as still to be fetched.
				if (filePath.contains(FileDownloader.storageDir)) {
					holder.imageView.setImageURI(fileUri);
				} else {
					holder.imageView.setImageResource(R.drawable.download);
				}
			} else if (fileType
					.equalsIgnoreCase("O")) {
				if (filePath.contains(FileDownloader.storageDir)) {
					holder.imageView
							.setImageResource(R.drawable.vertical_attachment);
				} else {
					holder.imageView.setImageResource(R.drawable.download);

				}
			} else {
				holder.imageView
						.setImageResource(R.drawable.vertical_attachment);

				Logger.log(TAG, " file not found ");
			}
		}
		return rowView;
	}
}
