/*
 * Drives push payloads through the push helper and checks what each kind leaves behind: stored
 * messages, the backend queue pulled on first contact, and one notification replaced on each push.
 * It also checks customer-list changes to the accountant table, attachment downloads governed by
 * the download settings and network type, and a toast for a sender that is not in the list. Most
 * tests begin with registerWithQueue, so the queue is already pulled and its notification
 * cancelled before their own pushes.
 */
package com.talmero.notifiCAtion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.CheckBox;

import com.talmero.notifiCAtion.UI.DownloadSelection;
import com.talmero.notifiCAtion.database.GcmUserDao;
import com.talmero.notifiCAtion.database.MessageColumns;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PushMessageTest extends AppTestSupport {

	/**
	 * Registration id of the third accountant, whose first push is the one that pulls the queue.
	 */
	private static final String KAPOOR_REG_ID = "reg-kapoor-assoc-601";

	@Test
	public void firstTextPushPullsTheQueueAndLaterOnesAreStoredAndNotified() throws Exception {
		registerWithQueue();
		MessageColumns messages = new MessageColumns(app);
		// Registration must have posted the install's mobile number in the update_reg_id form.
		assertEquals(MOBILE, backend.lastForm("update_reg_id.php").get("mob_num"));
		for (String queued : new String[] { "1", "2", "3", "4" }) {
			assertTrue(messages.messageExists(queued));
		}
		// The push that pulled the queue is not stored under its own id 90; only the queued
		// messages 1 to 4 are.
		assertFalse(messages.messageExists("90"));

		push(textMessage(KAPOOR_REG_ID, "Your refund has been credited"), "91");
		// latestNotification also asserts that exactly one notification is posted, which holds
		// because registerWithQueue cancelled the earlier ones.
		Notification notification = latestNotification();
		assertEquals("Your refund has been credited", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping must open ChatActivity with the sender's registration id and display name as
		// extras.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ChatActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(KAPOOR_REG_ID, tap.getStringExtra(ChatActivity.SENDER_REG_ID));
		assertEquals("Kapoor & Associates", tap.getStringExtra(GcmUserDao.DISPLAY_NAME));

		push(textMessage(KAPOOR_REG_ID, "Please call us"), "92");
		// A second push from the same sender replaces the single notification, whose text becomes
		// a count: two unread messages give "2 New Messages".
		assertEquals("2 New Messages", latestNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The next sender's notification opens that sender's chat.
		push(textMessage(SHARMA_REG_ID, "Your return is filed"), "93");
		// The count is still one notification, so another sender's push replaces it, and the tap
		// now opens that sender's chat.
		assertEquals(SHARMA_REG_ID, shadowOf(latestNotification().contentIntent).getSavedIntent()
				.getStringExtra(ChatActivity.SENDER_REG_ID));
	}

	@Test
	public void aMessageDeliveredAgainIsStoredOnce() throws Exception {
		registerWithQueue();
		int stored = new MessageColumns(app).getMessages(SHARMA_REG_ID).size();

		// Queued message 1 arrives once more as a push.
		push(textMessage(SHARMA_REG_ID, "Your income tax return for AY 2025-26 has been filed."), "1");
		// Reusing server id "1" of a stored queued message must neither add a row nor post a
		// notification.
		assertEquals(stored, new MessageColumns(app).getMessages(SHARMA_REG_ID).size());
		assertTrue(notificationManager().getAllNotifications().isEmpty());
	}

	@Test
	public void customerListPushAddsUpdatesAndDeactivatesAccountants() throws Exception {
		registerInstall(MOBILE, new JSONArray().put(accountant(501, "Sharma & Co Chartered Accountants", SHARMA_REG_ID)));

		// Operation "I" for customer 601 adds the new accountant and updates the existing 501
		// entry, whose display name changes.
		push(customerList("I", 601, accountant(601, "Kapoor & Associates", KAPOOR_REG_ID),
				accountant(501, "Sharma & Co LLP", SHARMA_REG_ID)), "93");
		assertEquals(Arrays.asList("Kapoor & Associates", "Sharma & Co LLP"), activeAccountants());

		// Operation "D" for customer 601 drops that accountant from the active list, while 501
		// stays.
		push(customerList("D", 601), "94");
		assertEquals(Arrays.asList("Sharma & Co LLP"), activeAccountants());
	}

	@Test
	public void silentPushDownloadsItsFileOnlyWhereSettingsAllow() throws Exception {
		registerWithQueue();
		String url = backend.url() + "/files/notice.pdf";
		// The expected bytes are read from the stubs.dir directory, which defaults to "stubs", so
		// the downloaded file is compared byte for byte.
		byte[] served = Files.readAllBytes(new File(System.getProperty("stubs.dir", "stubs"), "backend/files/notice.pdf").toPath());

		push(silentNotice(url), "95");
		// After a successful download the attachment column holds a local file path, not the URL.
		assertArrayEquals(served, Files.readAllBytes(new File(attachmentOf(95)).toPath()));
		// Of two files, the message keeps the first one.
		String invoice = backend.url() + "/files/invoice.png";
		// With two file_locations entries only the first is downloaded and kept as the attachment.
		push(silentNotice(url, invoice), "100");
		assertArrayEquals(served, Files.readAllBytes(new File(attachmentOf(100)).toPath()));

		// Settings: documents over mobile data off.
		DownloadSelection settings = Robolectric.buildActivity(DownloadSelection.class).setup().get();
		((CheckBox) settings.findViewById(R.id.cb_docs_Mobile)).setChecked(false);
		// Going back from the settings screen is what applies the unchecked box before the next
		// push.
		settings.onBackPressed();
		push(silentNotice(url), "96");
		// With documents over mobile data turned off, the message keeps the remote URL as its
		// attachment and no file is fetched, for one file or two.
		assertEquals(url, attachmentOf(96));
		push(silentNotice(url, invoice), "101");
		assertEquals(url, attachmentOf(101));

		// On Wi-Fi, documents are still allowed.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
		// On a Wi-Fi network the mobile-data setting no longer blocks, so the file is fetched
		// again.
		push(silentNotice(url), "97");
		assertArrayEquals(served, Files.readAllBytes(new File(attachmentOf(97)).toPath()));

		// A download that fails keeps the URL, to be fetched on tap.
		String missing = backend.url() + "/files/withdrawn.pdf";
		push(silentNotice(missing), "98");
		// A download that fails leaves that URL in the attachment column.
		assertEquals(missing, attachmentOf(98));
	}

	@Test
	public void senderNotInTheListGetsAToastInsteadOfANotification() throws Exception {
		registerWithQueue();

		push(textMessage("reg-desktop-client", "Sent from the desktop"), "99");
		// A sender missing from the accountant table gets the text shown in a toast, and nothing
		// is posted.
		assertEquals("From desktop\nMessage: Sent from the desktop", ShadowToast.getTextOfLatestToast());
		assertTrue(notificationManager().getAllNotifications().isEmpty());
	}

	@Test
	public void unregisteredInstallStoresWithoutNotifying() throws Exception {
		push(textMessage(SHARMA_REG_ID, "First"), "90");
		push(textMessage(SHARMA_REG_ID, "Second"), "91");

		// Without registration, pushes are still stored, but no notification or toast appears.
		assertTrue(new MessageColumns(app).messageExists("91"));
		assertTrue(notificationManager().getAllNotifications().isEmpty());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Registers the seed's mobile with its two accountants and a third, then sends the first text
	 * push, which pulls the queued messages, and clears what that posted.
	 */
	private void registerWithQueue() throws Exception {
		registerInstall(MOBILE, new JSONArray()
				.put(accountant(501, "Sharma & Co Chartered Accountants", SHARMA_REG_ID))
				.put(accountant(502, "Mehta Tax Consultants", "reg-mehta-tax-502"))
				.put(accountant(601, "Kapoor & Associates", KAPOOR_REG_ID)));
		// The server id "90" is asserted absent later, because this push only pulls the queue.
		push(textMessage(KAPOOR_REG_ID, "Pulls the queue"), "90");
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	private static JSONObject customerList(String operation, int custId, JSONObject... accountants) throws Exception {
		// Builds a customer-list payload: msg_type 1 from the server's id, not silent, with the
		// operation code, the customer id it applies to, and the accountant entries to add or
		// update.
		return new JSONObject().put("reg_id_from", "reg-notification-server").put("msg_type", 1)
				.put("is_silent", false).put("headers", new JSONObject().put("header_message", "Accountants"))
				.put("operation", operation).put("cust_id", custId)
				.put("app_cust_details", new JSONArray(Arrays.asList(accountants)));
	}

	private static JSONObject silentNotice(String... urls) throws Exception {
		JSONArray files = new JSONArray();
		for (String url : urls) {
			files.put(new JSONObject().put("file_location", url));
		}
		// A silent notice is a text message from SHARMA_REG_ID with is_silent set and one
		// file_location object per URL, kept in argument order.
		return textMessage(SHARMA_REG_ID, "GST notice attached").put("is_silent", true).put("file_locations", files);
	}

	private String attachmentOf(long serverMsgId) {
		for (Bundle message : new MessageColumns(app).getMessages(SHARMA_REG_ID)) {
			// getMessages returns all of this sender's rows, so the message is picked out by
			// server_msg_id.
			if (message.getLong("server_msg_id") == serverMsgId) {
				return message.getString(MessageColumns.ATTACHMENT);
			}
		}
		// Fails when the push was never stored, which is a different failure from a wrong
		// attachment.
		throw new AssertionError("message " + serverMsgId + " not stored");
	}

	private List<String> activeAccountants() {
		List<String> names = new ArrayList<>();
		// Only active accountants are returned, sorted ascending by display name, which fixes the
		// order the assertions compare.
		Cursor cursor = new GcmUserDao(app).queryActiveSorted(GcmUserDao.DISPLAY_NAME, "ASC");
		while (cursor.moveToNext()) {
			names.add(cursor.getString(cursor.getColumnIndex(GcmUserDao.DISPLAY_NAME)));
		}
		cursor.close();
		return names;
	}

	private ShadowNotificationManager notificationManager() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private Notification latestNotification() {
		List<Notification> posted = notificationManager().getAllNotifications();
		assertEquals(1, posted.size());
		return posted.get(0);
	}
}
