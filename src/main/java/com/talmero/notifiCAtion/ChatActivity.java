/*
 * Shows one sender's messages as a chat list and keeps it current. showSender reads the sender's
 * extras from the first or a later intent and calls showMessages. showMessages rebuilds the shared
 * messages list from the database, marks the sender's messages read and tells the adapter. Two
 * broadcast receivers live from onCreate to onDestroy: one redraws the list on a refresh, the
 * other opens or downloads an attachment when a row reports a click. A downloaded file's path goes
 * both to the in-memory record and to its database row.
 */
package com.talmero.notifiCAtion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ListView;

import com.talmero.notifiCAtion.Services.FileDownloader;
import com.talmero.notifiCAtion.Services.MimeTypeClassifier;
import com.talmero.notifiCAtion.Services.ProgressDialogHelper;
import com.talmero.notifiCAtion.UI.AdnoteActivity;
import com.talmero.notifiCAtion.adapter.ChatAdapter;
import com.talmero.notifiCAtion.database.GcmUserDao;
import com.talmero.notifiCAtion.database.MessageColumns;
import com.talmero.notifiCAtion.model.MessageRecord;

import java.io.File;
import java.util.ArrayList;

/**
 * One accountant's messages, opened with the sender's mobile, display name and reg id and this
 * device's own reg id. Opening it marks them read. Other screens create it with new, so its fields
 * touch no Context.
 */
public class ChatActivity extends AdnoteActivity {

	public static final String OWN_REG_ID = "own_reg_id";
	public static final String SENDER_REG_ID = "sender_reg_id";

	/**
	 * Static and true only between onResume and onPause, so it tells whether any chat is in front,
	 * not which sender's.
	 */
	public static boolean activityRunning = false;

	/**
	 * All four are set by showSender from the intent's extras, and each is null when the intent
	 * lacks it.
	 */
	String senderMobile, senderName, senderRegId, ownRegId;
	ListView chatListView;
	ImageView searchIcon;
	/**
	 * The adapter holds this same list, so showMessages clears and refills it in place rather than
	 * replacing it.
	 */
	ArrayList<MessageRecord> messages = new ArrayList<MessageRecord>();
	ChatAdapter chatAdapter;

	private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showMessages();
		}
	};

	private final BroadcastReceiver attachmentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing position arrives as -1, which openAttachment rejects.
			openAttachment(intent.getIntExtra("clicked_position", -1), intent.getStringExtra("file_location"));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity);
		coBrandIcon.setVisibility(View.GONE);

		searchIcon = (ImageView) findViewById(R.id.iv_search);
		searchIcon.setOnClickListener(this);
		chatListView = (ListView) findViewById(R.id.lv_chat);
		chatAdapter = new ChatAdapter(this, R.layout.chat_row, messages, R.layout.chat_row, null);
		chatListView.setAdapter(chatAdapter);

		// Both receivers stay registered until onDestroy, so a refresh arriving while paused still
		// rebuilds the list and marks the messages read.
		registerReceiver(refreshReceiver, new IntentFilter("com.talmero.refresh_list"));
		registerReceiver(attachmentReceiver, new IntentFilter("list.image.was.clicked"));
		showSender(getIntent());
	}

	/** A notification's tap reaches a chat that is already open here, with its own sender. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in line with the sender now shown.
		setIntent(intent);
		showSender(intent);
	}

	/** Takes the sender's extras from intent, puts the name in the header and shows the messages. */
	void showSender(Intent intent) {
		senderMobile = intent.getStringExtra(GcmUserDao.MOBILE);
		senderName = intent.getStringExtra(GcmUserDao.DISPLAY_NAME);
		senderRegId = intent.getStringExtra(SENDER_REG_ID);
		ownRegId = intent.getStringExtra(OWN_REG_ID);
		headerTitle.setText(senderName);
		showMessages();
	}

	/**
	 * Reads the sender's messages into the list: a date row where the date changes, an unread
	 * banner above the first unread one, and each attachment typed "I" for an image, "O" for any
	 * other file. Then marks them all read.
	 */
	void showMessages() {
		MessageColumns messageColumns = new MessageColumns(this);
		MimeTypeClassifier classifier = new MimeTypeClassifier(this);
		ArrayList<Bundle> rows = messageColumns.getMessages(senderRegId);
		// Counted before markRead, so the banner shows how many were unread at the moment the list
		// was built.
		int unreadCount = messageColumns.countByRegId(senderRegId);
		boolean bannerShown = false;
		String lastDate = null;

		messages.clear();
		for (Bundle row : rows) {
			Bundle message = new Bundle();
			message.putLong(MessageColumns.ID, row.getLong(MessageColumns.ID));
			String date = row.getString(MessageColumns.DATE);
			message.putString("DATE", date);
			// A date row goes on the first message and on each one whose date differs from the one
			// before, and a null date never gets one. For the dates A, A, B the flags come out
			// true, false, true.
			message.putBoolean("show_date", date != null && !date.equals(lastDate));
			lastDate = date;
			message.putString("incoming", row.getString(MessageColumns.HEADER_MESSAGE));
			message.putString("incomingTime", row.getString(MessageColumns.TIME));
			// Every row is shown on the incoming side, and the outgoing side always gets the fixed
			// "*NO_MSG" text.
			message.putString("outgoing", "*NO_MSG");
			// Only the first unread message carries the banner; later unread ones get no flag.
			if (!bannerShown && !row.getBoolean(MessageColumns.IS_READ)) {
				bannerShown = true;
				message.putBoolean("show_unread", true);
				message.putString("unread_txt", unreadCount + " Unread Messages");
			}
			String attachment = row.getString(MessageColumns.ATTACHMENT);
			// An empty attachment string counts as none, so such a row gets no file_path or
			// file_type.
			if (attachment != null && attachment.length() > 0) {
				message.putString("file_path", attachment);
				message.putString("file_type",
						classifier.getFileType(attachment) == MimeTypeClassifier.TYPE_IMAGE ? "I" : "O");
			}
			message.putLong("server_msg_id", row.getLong("server_msg_id"));
			message.putString("server_msg_time", row.getString("server_msg_time"));
			message.putString("order_status", row.getString("order_status"));
			messages.add(new MessageRecord(message));
		}
		// Marked read only after the list is built, so the flags above still reflect the state
		// before opening.
		messageColumns.markRead(senderRegId);
		chatAdapter.notifyDataSetChanged();
	}

	/**
	 * A downloaded file opens in a viewer; any other attachment is downloaded first, its path kept
	 * on the message, and the list refreshed.
	 */
	void openAttachment(final int position, String location) {
		// The click is ignored unless it has a valid position and a non-empty location.
		if (position < 0 || location == null || location.length() == 0) {
			return;
		}
		// A location under the downloader's storage directory is opened as a local file. Anything
		// else is passed to the downloader as a URL.
		if (location.contains(FileDownloader.storageDir)) {
			String extension = MimeTypeMap.getFileExtensionFromUrl(location);
			Intent viewIntent = new Intent(Intent.ACTION_VIEW);
			// The MIME type comes from the extension alone, and it is null when the extension is
			// unknown.
			viewIntent.setDataAndType(Uri.fromFile(new File(location)),
					MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
			startActivity(viewIntent);
			return;
		}
		final FileDownloader downloader = new FileDownloader(this);
		final String fileName = downloader.getFileName(location);
		ProgressDialogHelper.showProgressDialog(this);
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... urls) {
				// Runs off the main thread. onPostExecute treats a null result as a failed
				// download and changes nothing.
				return downloader.downloadFile(fileName, urls[0]);
			}

			@Override
			protected void onPostExecute(String path) {
				ProgressDialogHelper.dismissProgressDialog();
				if (path != null) {
					// Both the record in the list and its database row get the local path, so a
					// later rebuild from the database shows it too.
					MessageRecord message = messages.get(position);
					message.setFilePath(path);
					new MessageColumns(ChatActivity.this).updateAttachment(message.getId(), path);
					chatAdapter.notifyDataSetChanged();
				}
			}
		}.execute(location);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.iv_search) {
			Intent intent = new Intent(this, RSSFeedActivity.class);
			// The From extra names this screen as the caller, and the four sender extras are
			// passed along with it.
			intent.putExtra("From", "ChatActivity");
			intent.putExtra(GcmUserDao.MOBILE, senderMobile);
			intent.putExtra(GcmUserDao.DISPLAY_NAME, senderName);
			intent.putExtra(SENDER_REG_ID, senderRegId);
			intent.putExtra(OWN_REG_ID, ownRegId);
			startActivity(intent);
			overridePendingTransition(R.anim.left_enter, R.anim.left_exit);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		activityRunning = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		activityRunning = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the two receivers that onCreate registered.
		unregisterReceiver(refreshReceiver);
		unregisterReceiver(attachmentReceiver);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.right_enter, R.anim.right_exit);
	}
}
