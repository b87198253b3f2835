/*
 * Lists the active accountants by display name through a SimpleCursorAdapter and opens a chat for
 * the tapped row. The chat gets that accountant's mobile, name and reg id together with this
 * device's own reg id. A registration flag of "Y" shows the list at once; otherwise
 * RegisterActivity runs first, and any result other than RESULT_OK finishes the screen. The header
 * search swaps the adapter's cursor between a name search and the full active list. A broadcast
 * receiver reloads the list while the screen is in front, and the share, rate and exit choices go
 * through two confirm dialogs.
 */
package com.talmero.notifiCAtion.UI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.talmero.notifiCAtion.BroadcastHelper;
import com.talmero.notifiCAtion.ChatActivity;
import com.talmero.notifiCAtion.ConfirmDialogFragment;
import com.talmero.notifiCAtion.R;
import com.talmero.notifiCAtion.RSSFeedActivity;
import com.talmero.notifiCAtion.RegisterActivity;
import com.talmero.notifiCAtion.Services.AdnoteDbCleaner;
import com.talmero.notifiCAtion.Services.NetworkUtils;
import com.talmero.notifiCAtion.Services.TalmeroTextView;
import com.talmero.notifiCAtion.TaxCalendarAcivity;
import com.talmero.notifiCAtion.WelcomeNote;
import com.talmero.notifiCAtion.database.GcmUserDao;
import com.talmero.notifiCAtion.database.PersonalDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * The main screen: the client's active accountants, one row each. A fresh install registers first.
 * A row opens that accountant's chat.
 */
public class DisplayUsers extends AdnoteActivity implements AdapterView.OnItemClickListener, TextWatcher,
		ConfirmDialogFragment.DialogActionListener,
		com.talmero.notifiCAtion.Services.ConfirmDialogFragment.DialogListener {

	/**
	 * Request code for the registration result; onActivityResult ignores any other code.
	 */
	static final int REGISTER_REQUEST = 1;

	/**
	 * Static and true only between onResume and onPause. The refresh receiver checks it, so a
	 * screen that is not in front does not requery.
	 */
	public static boolean isForeground = false;

	ListView userListView;
	SimpleCursorAdapter userAdapter;
	ImageView taxCalendarIcon, searchIcon;
	TalmeroTextView shareTextView;
	LinearLayout adContainer;
	AdView adView;
	ConfirmDialogFragment shareDialog;
	com.talmero.notifiCAtion.Services.ConfirmDialogFragment exitDialog;

	private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive while the screen is not in front are dropped, not queued.
			if (isForeground) {
				showActiveUsers();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A dialog that was showing before a rotation comes back as its fragment; its buttons
		// dismiss it through these fields.
		shareDialog = (ConfirmDialogFragment) getFragmentManager().findFragmentByTag("SHARE");
		exitDialog = (com.talmero.notifiCAtion.Services.ConfirmDialogFragment) getFragmentManager().findFragmentByTag("EXIT");
		setContentView(R.layout.display_users);
		// Called before the registration check, so it runs on every creation, a rotation included.
		AdnoteDbCleaner.deleteAdnoteDb(this);
		headerTitle.setText(getString(R.string.app_name));

		adContainer = (LinearLayout) findViewById(R.id.ll_adMob);
		if (NetworkUtils.isConnected(this)) {
			adView = (AdView) findViewById(R.id.adMob);
			adView.loadAd(new AdRequest.Builder().build());
		} else {
			adContainer.setVisibility(View.GONE);
		}

		userListView = (ListView) findViewById(R.id.lv_users);
		userListView.setOnItemClickListener(this);
		headerSearch.addTextChangedListener(this);
		taxCalendarIcon = (ImageView) findViewById(R.id.iv_taxCalendar);
		taxCalendarIcon.setOnClickListener(this);
		searchIcon = (ImageView) findViewById(R.id.iv_search);
		searchIcon.setOnClickListener(this);
		shareTextView = (TalmeroTextView) findViewById(R.id.tv_share);
		shareTextView.setOnClickListener(this);

		IntentFilter filter = new IntentFilter("please.refresh.users.list");
		// One receiver answers both the list refresh action and BroadcastHelper's filter action.
		filter.addAction(BroadcastHelper.BROADCAST_FILTER);
		registerReceiver(refreshReceiver, filter);

		// Any flag other than "Y", none included, sends the user to registration.
		if ("Y".equals(new PersonalDetails(this).getRegistrationFlag())) {
			showActiveUsers();
			// Reading the flag opened, and so upgraded, the database; after an upgrade to 11
			// WelcomeNote shows its short sequence once and resets the value.
			if (getSharedPreferences("WELCOME_NOTE", MODE_PRIVATE).getInt("version_code", 0) == 11) {
				startActivity(new Intent(this, WelcomeNote.class));
			}
		} else {
			startActivityForResult(new Intent(this, RegisterActivity.class), REGISTER_REQUEST);
		}
	}

	void showActiveUsers() {
		showUsers(new GcmUserDao(this).queryActiveSorted(GcmUserDao.DISPLAY_NAME, "ASC"));
	}

	void showUsers(Cursor cursor) {
		// The adapter is built on the first cursor. Later cursors replace it through changeCursor,
		// which also closes the old one.
		if (userAdapter == null) {
			userAdapter = new SimpleCursorAdapter(this, R.layout.user_row, cursor,
					new String[] { GcmUserDao.DISPLAY_NAME }, new int[] { R.id.tv_userName }, 0);
			userListView.setAdapter(userAdapter);
		} else {
			userAdapter.changeCursor(cursor);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REGISTER_REQUEST) {
			// After a successful registration the welcome note opens and the list loads behind it;
			// any other result finishes this screen.
			if (resultCode == RESULT_OK) {
				startActivity(new Intent(this, WelcomeNote.class));
				showActiveUsers();
			} else {
				finish();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter's item at a position is its cursor moved to that row, so the columns below
		// belong to the tapped accountant.
		Cursor cursor = (Cursor) userAdapter.getItem(position);
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra(GcmUserDao.MOBILE, cursor.getString(cursor.getColumnIndex(GcmUserDao.MOBILE)));
		intent.putExtra(GcmUserDao.DISPLAY_NAME, cursor.getString(cursor.getColumnIndex(GcmUserDao.DISPLAY_NAME)));
		// The device's own reg id comes from the stored personal details on each tap, not from the
		// row.
		intent.putExtra(ChatActivity.OWN_REG_ID, new PersonalDetails(this).getRegistrationId());
		intent.putExtra(ChatActivity.SENDER_REG_ID, cursor.getString(cursor.getColumnIndex(GcmUserDao.REG_ID)));
		startActivity(intent);
		overridePendingTransition(R.anim.left_enter, R.anim.left_exit);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_taxCalendar:
			Intent calendarIntent = new Intent(this, TaxCalendarAcivity.class);
			calendarIntent.putExtra("FROM", "DisplayUsers");
			startActivity(calendarIntent);
			overridePendingTransition(R.anim.left_enter, R.anim.left_exit);
			break;
		case R.id.iv_search:
			Intent newsIntent = new Intent(this, RSSFeedActivity.class);
			newsIntent.putExtra("From", "DisplayUsers");
			startActivity(newsIntent);
			overridePendingTransition(R.anim.left_enter, R.anim.left_exit);
			break;
		case R.id.tv_share:
			// The new dialog replaces the field, so the share and rate buttons dismiss the one now
			// showing.
			shareDialog = new ConfirmDialogFragment(this, "SHARE");
			shareDialog.show(getFragmentManager(), "SHARE");
			break;
		// The dialogs' buttons land here as well, and each one dismisses the dialog held in its
		// field before acting.
		case R.id.cb_share:
			shareDialog.dismiss();
			shareApp();
			break;
		case R.id.cb_rate:
			shareDialog.dismiss();
			rateApp();
			break;
		case R.id.cb_yes:
			exitDialog.dismiss();
			finish();
			break;
		case R.id.cb_no:
			exitDialog.dismiss();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer; only with the drawer closed does it ask to exit.
		if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
			drawerLayout.closeDrawer(slideDrawer);
		} else {
			exitDialog = new com.talmero.notifiCAtion.Services.ConfirmDialogFragment(this, "EXIT", "");
			exitDialog.show(getFragmentManager(), "EXIT");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the receiver that onCreate registered.
		unregisterReceiver(refreshReceiver);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// An empty search shows the active list again.
		if (s.length() == 0) {
			showActiveUsers();
		} else {
			// Each change to the text runs a new name query and swaps the adapter's cursor.
			showUsers(new GcmUserDao(this).searchByName(s.toString()));
		}
	}
}
