/*
 * Tests the side drawer shared by AdnoteActivity screens and the screens it leads to. These cover
 * the six drawer entries and their targets, and the Profile screen's fetch, edit, validation and
 * save to the backend. They also cover DownloadSelection's check boxes, saved to DownloadSettings
 * on back, and the About screen's groups, which open one at a time. Interactions are followed by
 * idling the main looper, so posted work and request results apply before each assertion.
 */
package com.talmero.notifiCAtion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talmero.notifiCAtion.Services.DatabaseHelper;
import com.talmero.notifiCAtion.Services.NetworkUtils;
import com.talmero.notifiCAtion.UI.AboutAdnote;
import com.talmero.notifiCAtion.UI.AdnoteActivity;
import com.talmero.notifiCAtion.UI.DownloadSelection;
import com.talmero.notifiCAtion.UI.Profile;
import com.talmero.notifiCAtion.adapter.TextRowAdapter;
import com.talmero.notifiCAtion.database.DownloadSettings;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

public class DrawerTest extends AppTestSupport {

	@Test
	public void eachDrawerEntryOpensItsScreen() {
		AboutAdnote screen = Robolectric.buildActivity(AboutAdnote.class).setup().get();
		// Labels come from asking the adapter for a fresh view per position, so the check does not
		// depend on layout.
		ListView drawer = screen.findViewById(R.id.left_drawer);
		String[] labels = { "Reminders and Tax Calendar", "Profile", "Settings", "Share", "Rate", "About" };
		for (int i = 0; i < labels.length; i++) {
			assertEquals(labels[i], text(drawer.getAdapter().getView(i, null, drawer), R.id.tv_setting));
		}

		Intent reminders = choose(screen, 0);
		assertEquals(TaxCalendarAcivity.class.getName(), reminders.getComponent().getClassName());
		// From the drawer, the calendar's FROM extra is "AdnoteSettings", not the name of the
		// calling screen class.
		assertEquals("AdnoteSettings", reminders.getStringExtra("FROM"));
		assertEquals(Profile.class.getName(), choose(screen, 1).getComponent().getClassName());
		assertEquals(DownloadSelection.class.getName(), choose(screen, 2).getComponent().getClassName());
		// Share wraps an ACTION_SEND carrying shareMessage in a chooser; Rate opens playStoreUrl
		// with ACTION_VIEW.
		Intent share = choose(screen, 3);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(AdnoteActivity.shareMessage, send.getStringExtra(Intent.EXTRA_TEXT));
		Intent rate = choose(screen, 4);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(AdnoteActivity.playStoreUrl, rate.getDataString());
		assertEquals(AboutAdnote.class.getName(), choose(screen, 5).getComponent().getClassName());

		// With no active network, the Profile entry starts nothing and shows a toast instead.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertNull(choose(screen, 1));
		assertEquals("No Internet Connection!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aProfileIsFetchedEditedAndSavedBackToTheServer() throws Exception {
		registerInstall(MOBILE, new JSONArray().put(accountant(501, "Sharma & Co Chartered Accountants", SHARMA_REG_ID)));
		// openProfile idles after setup, so the profile fetched from the backend fills the fields
		// before they are read.
		Profile profile = openProfile();
		assertEquals("Rahul", input(profile, R.id.et_firstName).getText().toString());
		assertEquals("Verma", input(profile, R.id.et_lastName).getText().toString());
		assertEquals("rahul.verma@example.com", input(profile, R.id.et_emailId).getText().toString());
		assertEquals("14/03/1985", input(profile, R.id.et_dob).getText().toString());
		Spinner gender = profile.findViewById(R.id.sp_gender);
		// The gender spinner is preset from the fetched profile; its rows are TextRowAdapter
		// views.
		assertEquals("Male", gender.getSelectedItem());
		// A row recycled for another choice shows that choice.
		TextView recycled = gender.getAdapter().getView(2, gender.getAdapter().getView(0, null, gender), gender)
				.findViewById(R.id.tv_gender);
		// Passing row 0's view as convertView for position 2 checks that getView rebinds both text
		// and colour instead of keeping what the recycled row showed.
		assertEquals("Female", recycled.getText().toString());
		assertEquals(TextRowAdapter.blackColor, recycled.getCurrentTextColor());

		input(profile, R.id.et_lastName).setText("Kapoor");
		input(profile, R.id.et_emailId).setText("rahul.kapoor@example.com");
		// An emptied date of birth opens the picker on today.
		input(profile, R.id.et_dob).setText("");
		profile.findViewById(R.id.et_dob).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar today = Calendar.getInstance();
		assertEquals(today.get(Calendar.YEAR), picker.getDatePicker().getYear());
		assertEquals(today.get(Calendar.MONTH), picker.getDatePicker().getMonth());
		assertEquals(today.get(Calendar.DAY_OF_MONTH), picker.getDatePicker().getDayOfMonth());
		// Confirming the picker writes today's date back into et_dob, which the request below
		// sends as dob in dd/MM/yyyy form.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// btnRegister validates and posts the form; idling lets the request and its result toast
		// complete.
		profile.findViewById(R.id.btnRegister).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Profile updated successfully", ShadowToast.getTextOfLatestToast());
		// lastForm gives the fields of the latest request to that endpoint. The gender choice
		// "Male" is sent as the single letter M.
		Map<String, String> sent = backend.lastForm("update_user_profile.php");
		assertEquals(MOBILE, sent.get("mob_num"));
		assertEquals("Kapoor", sent.get("last_name"));
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(today.getTime()), sent.get("dob"));
		assertEquals("M", sent.get("gender"));
		// The save also updates personal_details locally, keeping the first name and storing the
		// new last name and e-mail.
		assertEquals("Rahul Kapoor rahul.kapoor@example.com", storedDetails());

		// Reopening fetches the profile again and must now show the saved values.
		Profile again = openProfile();
		assertEquals("Kapoor", input(again, R.id.et_lastName).getText().toString());
		assertEquals("rahul.kapoor@example.com", input(again, R.id.et_emailId).getText().toString());
		assertEquals("Male", ((Spinner) again.findViewById(R.id.sp_gender)).getSelectedItem());
	}

	@Test
	public void aProfileWithoutLastNameOrWithABadEmailIsNotSaved() throws Exception {
		registerInstall(MOBILE, new JSONArray().put(accountant(501, "Sharma & Co Chartered Accountants", SHARMA_REG_ID)));
		Profile profile = openProfile();

		// A last name of only spaces counts as missing.
		input(profile, R.id.et_lastName).setText("  ");
		profile.findViewById(R.id.btnRegister).performClick();
		assertEquals("Please enter last name", ShadowToast.getTextOfLatestToast());

		input(profile, R.id.et_lastName).setText("Verma");
		// An address without an @ fails the e-mail check.
		input(profile, R.id.et_emailId).setText("rahul.verma-example.com");
		profile.findViewById(R.id.btnRegister).performClick();
		assertEquals("Please enter valid email-id", ShadowToast.getTextOfLatestToast());

		shadowOf(Looper.getMainLooper()).idle();
		// A null lastForm means no profile request ever reached the backend, and the stored
		// details keep the fetched values.
		assertNull(backend.lastForm("update_user_profile.php"));
		assertEquals("Rahul Verma rahul.verma@example.com", storedDetails());
	}

	@Test
	public void settingsAreSavedOnBackWithTheDrawerClosed() {
		DownloadSelection settings = Robolectric.buildActivity(DownloadSelection.class).setup().get();
		// All eight boxes start checked, so every media type auto-downloads on both mobile data
		// and Wi-Fi by default.
		for (int id : new int[] { R.id.cb_docs_Mobile, R.id.cb_images_Mobile, R.id.cb_audio_Mobile, R.id.cb_video_Mobile,
				R.id.cb_docs_WiFi, R.id.cb_images_WiFi, R.id.cb_audio_WiFi, R.id.cb_video_WiFi }) {
			assertTrue(((CheckBox) settings.findViewById(id)).isChecked());
		}
		// This unchecks images on mobile and documents on Wi-Fi. The checks below show type 1
		// matches documents and type 2 matches images in isAutoDownloadEnabled.
		settings.findViewById(R.id.cb_images_Mobile).performClick();
		settings.findViewById(R.id.cb_docs_WiFi).performClick();

		DrawerLayout drawer = settings.findViewById(R.id.drawer_layout);
		// iv_headerIcon opens the drawer, and settle pumps frames until the slide completes.
		settings.findViewById(R.id.iv_headerIcon).performClick();
		settle(drawer);
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		// The first back only closes the open drawer. The activity stays and nothing is saved yet,
		// so images on mobile still read as enabled.
		settings.onBackPressed();
		settle(drawer);
		assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
		assertFalse(settings.isFinishing());
		assertTrue(new DownloadSettings(app).isAutoDownloadEnabled(NetworkUtils.TYPE_MOBILE, 2));

		// The second back finishes the screen and writes the box states to DownloadSettings.
		settings.onBackPressed();
		assertTrue(settings.isFinishing());
		DownloadSettings stored = new DownloadSettings(app);
		assertFalse(stored.isAutoDownloadEnabled(NetworkUtils.TYPE_MOBILE, 2));
		assertFalse(stored.isAutoDownloadEnabled(NetworkUtils.TYPE_WIFI, 1));
		assertTrue(stored.isAutoDownloadEnabled(NetworkUtils.TYPE_MOBILE, 1));
		assertTrue(stored.isAutoDownloadEnabled(NetworkUtils.TYPE_WIFI, 2));

		// A new instance reads the stored settings back into its boxes.
		DownloadSelection reopened = Robolectric.buildActivity(DownloadSelection.class).setup().get();
		assertFalse(((CheckBox) reopened.findViewById(R.id.cb_images_Mobile)).isChecked());
		assertFalse(((CheckBox) reopened.findViewById(R.id.cb_docs_WiFi)).isChecked());
		assertTrue(((CheckBox) reopened.findViewById(R.id.cb_docs_Mobile)).isChecked());
		assertTrue(((CheckBox) reopened.findViewById(R.id.cb_images_WiFi)).isChecked());
	}

	@Test
	public void aboutOpensOneGroupAtATime() {
		AboutAdnote about = Robolectric.buildActivity(AboutAdnote.class).setup().get();
		ExpandableListView groups = about.findViewById(R.id.elv_aboutAdnoteMain);
		// Three groups: tapping one collapses any other open group, and tapping the open one
		// closes it.
		assertEquals(3, groups.getExpandableListAdapter().getGroupCount());

		tapGroup(groups, 0);
		assertTrue(groups.isGroupExpanded(0));
		tapGroup(groups, 2);
		assertFalse(groups.isGroupExpanded(0));
		assertTrue(groups.isGroupExpanded(2));
		tapGroup(groups, 2);
		assertFalse(groups.isGroupExpanded(2));
		tapGroup(groups, 1);
		assertTrue(groups.isGroupExpanded(1));

		// Robolectric does not lay out on its own, so an explicit 480 by 1600 measure and layout
		// creates the child views of the expanded group.
		groups.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		groups.layout(0, 0, 480, 1600);
		shadowOf(Looper.getMainLooper()).idle();
		// The child's flat list position becomes a view index by subtracting the first visible
		// position.
		View child = groups.getChildAt(groups.getFlatListPosition(
				ExpandableListView.getPackedPositionForChild(1, 0)) - groups.getFirstVisiblePosition());
		assertTrue(text(child, R.id.tv_childText).startsWith("notifiCAtion is based on Examplesoft's adnote"));
	}

	/**
	 * Lets the drawer's slide finish. It advances on draw passes (computeScroll), which
	 * Robolectric does not run, so the frames are pumped here.
	 */
	private static void settle(DrawerLayout drawer) {
		// 40 frames of 16 ms give about 640 ms of animation time, with a computeScroll after each.
		for (int frame = 0; frame < 40; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			drawer.computeScroll();
		}
	}

	/** Taps a drawer row; returns the intent it started, or null. */
	private static Intent choose(AdnoteActivity screen, int position) {
		// Returns null when the tap started nothing, as with the offline Profile entry.
		shadowOf((ListView) screen.findViewById(R.id.left_drawer)).performItemClick(position);
		return shadowOf(screen).getNextStartedActivity();
	}

	private Profile openProfile() {
		Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return profile;
	}

	private static void tapGroup(ExpandableListView groups, int group) {
		// Group taps use the flat list position, because the list's items also include the
		// children of expanded groups.
		int flat = groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
		shadowOf(groups).performItemClick(flat);
	}

	/** First name, last name and e-mail as personal_details holds them. */
	private String storedDetails() {
		// Reads through the app's DatabaseHelper singleton, so it sees the same database the
		// screens write. Only the first row is read.
		try (Cursor row = DatabaseHelper.getInstance(app).getReadableDatabase()
				.rawQuery("SELECT first_name, last_name, email_id FROM personal_details", null)) {
			row.moveToFirst();
			// Joining the three values with single spaces lets one string comparison check all of
			// them at once.
			return row.getString(0) + " " + row.getString(1) + " " + row.getString(2);
		}
	}

	private static EditText input(Profile profile, int id) {
		return profile.findViewById(id);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
