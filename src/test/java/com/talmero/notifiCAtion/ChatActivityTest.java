/*
 * Robolectric tests of ChatActivity, the message thread with one accountant. Setup registers two
 * accountants. A text push then makes the app pull the queued messages from the backend, and the
 * chat opens with the extras DisplayUsers sends. The tests cover the unread banner and date
 * header, a push while the chat is open reloading the list instead of notifying, and switching
 * sender through onNewIntent. They also cover downloading and then opening a remote attachment,
 * and the round trip to RSSFeedActivity and back.
 */
package com.talmero.notifiCAtion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.talmero.notifiCAtion.UI.DownloadSelection;
import com.talmero.notifiCAtion.database.GcmUserDao;
import com.talmero.notifiCAtion.database.MessageColumns;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class ChatActivityTest extends AppTestSupport {

	private static final String SHARMA_NAME = "Sharma & Co Chartered Accountants";

	@Before
	public void register() throws Exception {
		// Two accountants are registered, so the pulled queue splits between senders and each chat
		// lists only its own messages.
		registerInstall(MOBILE, new JSONArray().put(accountant(501, SHARMA_NAME, SHARMA_REG_ID))
				.put(accountant(502, "Mehta Tax Consultants", "reg-mehta-tax-502")));
	}

	@Test
	public void listsTheSendersMessagesWithUnreadBannerAndMarksThemRead() throws Exception {
		// The first text push pulls the queue: Sharma's messages 1 and 3, Mehta's 2 and 4.
		push(textMessage(SHARMA_REG_ID, "Pulls the queue"), "90");
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, chatIntent()).setup();
		ListView list = chat.get().findViewById(R.id.lv_chat);
		// Only this sender's two messages are listed, although four were pulled.
		assertEquals(2, list.getCount());
		View first = row(list, 0);
		assertEquals("Your income tax return for AY 2025-26 has been filed.", text(first, R.id.tv_incomingMsg));
		// The time shows hours and minutes, with one or two hour digits.
		assertTrue(text(first, R.id.tv_icTime).matches("\\d{1,2}:\\d{2}"));
		assertEquals(View.GONE, first.findViewById(R.id.ll_outgoing).getVisibility());
		// The first row carries both the banner counting two unread messages and the date header,
		// whose text must equal the DATE stored for the first message.
		assertShown(first, R.id.ll_unreadMsgs, "2 Unread Messages", R.id.tv_unreadTxt);
		String date = new MessageColumns(app).getMessages(SHARMA_REG_ID).get(0).getString(MessageColumns.DATE);
		assertShown(first, R.id.ll_date, date, R.id.tv_date);
		View second = row(list, 1);
		assertEquals("GST notice attached", text(second, R.id.tv_incomingMsg));
		assertEquals(View.GONE, second.findViewById(R.id.ll_unreadMsgs).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.ll_date).getVisibility());
		// Opening the chat marks the sender's messages read, so the unread count for that
		// registration id drops to 0.
		assertEquals(0, new MessageColumns(app).countByRegId(SHARMA_REG_ID));

		// Reopened after a new message: the banner stands above that one only.
		chat.pause().stop().destroy();
		// The chat is fully destroyed first, so this message arrives while no chat is open and
		// stays unread.
		push(textMessage(SHARMA_REG_ID, "Please sign the return"), "10");
		chat = Robolectric.buildActivity(ChatActivity.class, chatIntent()).setup();
		list = chat.get().findViewById(R.id.lv_chat);
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.ll_unreadMsgs).getVisibility());
		// Rows 0 and 1 are already read. The new message is row 2, so the banner sits there and
		// counts only 1.
		assertShown(row(list, 2), R.id.ll_unreadMsgs, "1 Unread Messages", R.id.tv_unreadTxt);

		// A push while the chat is open reloads it ("com.talmero.refresh_list") instead of notifying.
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cleared so the emptiness check below sees only what this push would have posted.
		notifications.cancelAll();
		push(textMessage(SHARMA_REG_ID, "Signed copy received"), "11");
		// A second idle lets the refresh broadcast's reload reach the adapter before row 3 is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Signed copy received", text(row(list, 3), R.id.tv_incomingMsg));
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

		// A notification's tap for another sender reaches the open chat through onNewIntent.
		chat.newIntent(new Intent().putExtra(GcmUserDao.DISPLAY_NAME, "Mehta Tax Consultants")
				.putExtra(ChatActivity.SENDER_REG_ID, "reg-mehta-tax-502"));
		// The same activity switches title and list to the other accountant, whose two queued
		// messages replace the first sender's.
		assertEquals("Mehta Tax Consultants", text(chat.get().getWindow().getDecorView(), R.id.tv_screenTitle));
		assertEquals(2, list.getCount());
		assertEquals("Please send your Form 16 by 15 July.", text(row(list, 0), R.id.tv_incomingMsg));
	}

	@Test
	public void tappingARemoteAttachmentDownloadsItThenOpensIt() throws Exception {
		// With documents off on mobile data, the queued notice stays a URL.
		DownloadSelection settings = Robolectric.buildActivity(DownloadSelection.class).setup().get();
		((CheckBox) settings.findViewById(R.id.cb_docs_Mobile)).setChecked(false);
		// Going back is what persists the checkbox, so the setting applies before the push pulls
		// the queue.
		settings.onBackPressed();
		push(textMessage(SHARMA_REG_ID, "Pulls the queue"), "90");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent()).setup().get();
		ListView list = chat.findViewById(R.id.lv_chat);

		// The first tap on the attachment icon downloads it. After idling, the ATTACHMENT column
		// holds a local path whose bytes must equal the backend's notice.pdf, and the latest
		// dialog is no longer showing.
		row(list, 1).findViewById(R.id.iv_image).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String path = new MessageColumns(app).getMessages(SHARMA_REG_ID).get(1).getString(MessageColumns.ATTACHMENT);
		// stubs.dir defaults to "stubs", relative to the working directory.
		assertArrayEquals(Files.readAllBytes(new File(System.getProperty("stubs.dir", "stubs"), "backend/files/notice.pdf").toPath()),
				Files.readAllBytes(new File(path).toPath()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// A second tap finds the local file and starts ACTION_VIEW on its file URI. The type comes
		// from the pdf mapping that AppTestSupport adds.
		row(list, 1).findViewById(R.id.iv_image).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(new File(path)), view.getData());
		assertEquals("application/pdf", view.getType());
	}

	@Test
	public void searchOpensTheNewsWhichHandsTheChatBack() {
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent()).setup().get();
		// No push happens here, so the list is empty and only the title, taken from DISPLAY_NAME,
		// is checked.
		assertEquals(SHARMA_NAME, text(chat.getWindow().getDecorView(), R.id.tv_screenTitle));

		chat.findViewById(R.id.iv_search).performClick();
		Intent news = shadowOf(chat).getNextStartedActivity();
		assertEquals(RSSFeedActivity.class.getName(), news.getComponent().getClassName());
		// RSSFeedActivity gets a From marker plus all four chat extras, so its own search button
		// can reopen this same chat.
		assertEquals("ChatActivity", news.getStringExtra("From"));
		assertChatExtras(news);

		RSSFeedActivity feed = Robolectric.buildActivity(RSSFeedActivity.class, news).setup().get();
		feed.findViewById(R.id.iv_search).performClick();
		Intent back = shadowOf(feed).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), back.getComponent().getClassName());
		assertChatExtras(back);
	}

	/** The extras DisplayUsers opens a chat with. */
	private static Intent chatIntent() {
		return new Intent(Intent.ACTION_MAIN).putExtra(GcmUserDao.MOBILE, "9811100501")
				.putExtra(GcmUserDao.DISPLAY_NAME, SHARMA_NAME).putExtra(ChatActivity.OWN_REG_ID, "reg-own-device")
				.putExtra(ChatActivity.SENDER_REG_ID, SHARMA_REG_ID);
	}

	private static void assertChatExtras(Intent intent) {
		assertEquals("9811100501", intent.getStringExtra(GcmUserDao.MOBILE));
		assertEquals(SHARMA_NAME, intent.getStringExtra(GcmUserDao.DISPLAY_NAME));
		assertEquals("reg-own-device", intent.getStringExtra(ChatActivity.OWN_REG_ID));
		assertEquals(SHARMA_REG_ID, intent.getStringExtra(ChatActivity.SENDER_REG_ID));
	}

	/** The list's row for position, as laid out on screen. */
	private static View row(ListView list, int position) {
		// Idling first runs pending list layout. getChildAt counts from the first visible row, so
		// the position is shifted by getFirstVisiblePosition.
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Checks both that the container is VISIBLE and that its TextView holds the expected text.
	 */
	private static void assertShown(View row, int layoutId, String expected, int textId) {
		assertEquals(View.VISIBLE, row.findViewById(layoutId).getVisibility());
		assertEquals(expected, text(row, textId));
	}
}
