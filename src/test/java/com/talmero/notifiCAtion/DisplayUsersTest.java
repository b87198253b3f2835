/*
 * Tests the accountant list that DisplayUsers shows. Setup registers three accountants, marks one
 * inactive and opens the screen, so every test starts with two visible rows. The tests cover name
 * order and search filtering, and a row opening its chat with the right extras. They also cover
 * the header buttons, and the exit and share dialogs through cancel and activity recreation. A
 * last test checks that the refresh broadcast reloads the list only while the screen is resumed.
 */
package com.talmero.notifiCAtion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talmero.notifiCAtion.UI.DisplayUsers;
import com.talmero.notifiCAtion.database.GcmUserDao;
import com.talmero.notifiCAtion.database.PersonalDetails;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class DisplayUsersTest extends AppTestSupport {

	private static final String MEHTA_REG_ID = "reg-mehta-tax-502";

	private ActivityController<DisplayUsers> controller;
	private DisplayUsers users;
	private ListView list;

	@Before
	public void openRegisteredInstall() throws Exception {
		registerInstall(MOBILE, new JSONArray()
				.put(accountant(501, "Sharma & Co Chartered Accountants", SHARMA_REG_ID))
				.put(accountant(503, "Iyer & Associates", "reg-iyer-503"))
				.put(accountant(502, "Mehta Tax Consultants", MEHTA_REG_ID)));
		// A push of msg_type 1 with another operation than "I" leaves the accountant inactive.
		new GcmUserDao(app).updateStatus(503, "I");
		// setup runs create, start and resume, so the screen is resumed and its list filled before
		// each test.
		controller = Robolectric.buildActivity(DisplayUsers.class).setup();
		users = controller.get();
		list = (ListView) users.findViewById(R.id.lv_users);
	}

	/**
	 * Reads DISPLAY_NAME from each adapter item, which is a Cursor row, so the result follows the
	 * adapter's order rather than what is laid out on screen.
	 */
	private List<String> rows() {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Cursor row = (Cursor) list.getAdapter().getItem(i);
			names.add(row.getString(row.getColumnIndex(GcmUserDao.DISPLAY_NAME)));
		}
		return names;
	}

	private void click(Dialog dialog, int buttonId) {
		dialog.findViewById(buttonId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Dialog latestDialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void listsActiveAccountantsByNameAndSearchNarrowsThem() {
		// Insertion order was 501, 503, 502. Only the two active accountants show, sorted by name.
		assertEquals(List.of("Mehta Tax Consultants", "Sharma & Co Chartered Accountants"), rows());

		EditText search = (EditText) users.findViewById(R.id.et_headersearch);
		// Matching ignores case: "tax" finds the capitalised word in just one name.
		search.setText("tax");
		assertEquals(List.of("Mehta Tax Consultants"), rows());
		// Clearing the search restores both active rows.
		search.setText("");
		assertEquals(2, rows().size());
	}

	@Test
	public void rowOpensThatAccountantsChat() {
		// Position 1 is the second row in name order, which is accountant 501.
		shadowOf(list).performItemClick(1);

		Intent chat = shadowOf(users).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("Sharma & Co Chartered Accountants", chat.getStringExtra(GcmUserDao.DISPLAY_NAME));
		assertEquals(SHARMA_REG_ID, chat.getStringExtra(ChatActivity.SENDER_REG_ID));
		// OWN_REG_ID is this install's own registration id, as PersonalDetails holds it.
		assertEquals(new PersonalDetails(app).getRegistrationId(), chat.getStringExtra(ChatActivity.OWN_REG_ID));
		assertTrue(chat.hasExtra(GcmUserDao.MOBILE));
	}

	@Test
	public void headerOpensCalendarNewsAndShare() {
		users.findViewById(R.id.iv_taxCalendar).performClick();
		Intent calendar = shadowOf(users).getNextStartedActivity();
		assertEquals(TaxCalendarAcivity.class.getName(), calendar.getComponent().getClassName());
		// Each target gets an extra naming the caller, but the key is "FROM" for the calendar and
		// "From" for the news screen.
		assertEquals("DisplayUsers", calendar.getStringExtra("FROM"));

		users.findViewById(R.id.iv_search).performClick();
		Intent news = shadowOf(users).getNextStartedActivity();
		assertEquals(RSSFeedActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("DisplayUsers", news.getStringExtra("From"));

		users.findViewById(R.id.tv_share).performClick();
		Dialog share = latestDialog();
		// The share dialog's cb_share button closes the dialog and starts a chooser.
		click(share, R.id.cb_share);
		assertFalse(share.isShowing());
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(users).getNextStartedActivity().getAction());
	}

	@Test
	public void backAsksBeforeExit() {
		users.onBackPressed();
		Dialog exit = latestDialog();
		// cb_no dismisses the dialog and keeps the screen; cb_yes below finishes the activity.
		click(exit, R.id.cb_no);
		assertFalse(exit.isShowing());
		assertFalse(users.isFinishing());

		users.onBackPressed();
		click(latestDialog(), R.id.cb_yes);
		assertTrue(users.isFinishing());
	}

	@Test
	public void aCancelledDialogIsGoneAndAShowingOneSurvivesARotation() {
		users.findViewById(R.id.tv_share).performClick();
		// Back on a showing dialog cancels it, and its fragment tag is then gone from the
		// FragmentManager.
		latestDialog().onBackPressed();
		assertNull(fragment("SHARE"));

		users.onBackPressed();
		latestDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// Recreating after a cancelled exit dialog must not bring that dialog back.
		users = controller.recreate().get();
		assertNull(fragment("EXIT"));

		users.onBackPressed();
		latestDialog();
		// A dialog still showing at recreation comes back through its fragment, with the exit
		// question and a working cb_no.
		users = controller.recreate().get();
		Dialog restored = latestDialog();
		assertEquals("Are you sure you want to Exit",
				((TextView) restored.findViewById(R.id.tv_dialogTitle)).getText().toString());
		click(restored, R.id.cb_no);
		assertFalse(restored.isShowing());
		assertFalse(users.isFinishing());
	}

	/**
	 * Idling first commits pending fragment transactions, so the lookup sees the current state.
	 */
	private Fragment fragment(String tag) {
		shadowOf(Looper.getMainLooper()).idle();
		return users.getFragmentManager().findFragmentByTag(tag);
	}

	@Test
	public void refreshBroadcastReloadsTheListOnlyWhileResumed() throws Exception {
		GcmUserDao dao = new GcmUserDao(app);
		dao.insertAll(RegisterActivity.parseCustomerDetails(new JSONArray()
				.put(accountant(504, "Kapoor Audit Services", "reg-kapoor-504"))));
		// Idling delivers this broadcast, and the reload shows the newly inserted accountant as a
		// third row.
		app.sendBroadcast(new Intent("please.refresh.users.list"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, rows().size());

		// While paused the screen ignores the broadcast, so the count stays at 3 even though a
		// fourth active accountant was inserted.
		controller.pause();
		dao.insertAll(RegisterActivity.parseCustomerDetails(new JSONArray()
				.put(accountant(505, "Bose Accounts", "reg-bose-505"))));
		app.sendBroadcast(new Intent("please.refresh.users.list"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, rows().size());
	}
}
