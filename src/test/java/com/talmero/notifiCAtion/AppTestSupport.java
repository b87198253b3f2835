/*
 * Base class for the app's Robolectric tests. It resets state the app shares across screens before
 * each test and offers helpers that seed data the way the app itself stores it. Before each test
 * it starts a backend, points the notification.server system property at it, and clears static
 * flags. It also swaps the AsyncTask executor, adds MIME mappings and adds a device account. After
 * each test it stops the backend and clears the property. Helpers build accountant and push JSON,
 * store a registered install, deliver a push to MyFcmListenerService, find an unused port and
 * insert reminder rows.
 */
package com.talmero.notifiCAtion;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentValues;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import com.google.firebase.messaging.RemoteMessage;

import com.talmero.notifiCAtion.Services.DatabaseHelper;
import com.talmero.notifiCAtion.UI.DisplayUsers;
import com.talmero.notifiCAtion.database.GcmUserDao;
import com.talmero.notifiCAtion.database.PersonalDetails;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import stubs.backend.StubBackend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets a fresh stub backend on 127.0.0.1 that the app's addresses point at, a fresh
 * database, and AsyncTasks that run at once, so a task's result is there when the call returns.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	/**
	 * The registered phone number the tests store and later expect the app to send, for example as
	 * mob_num in profile updates.
	 */
	protected static final String MOBILE = "9876543210";
	protected static final String SHARMA_REG_ID = "reg-sharma-co-501";

	protected StubBackend backend;
	protected Application app;

	@Before
	public void startBackend() {
		// Port 0 lets the backend take any free port, so its address is always read back through
		// url() rather than assumed.
		backend = StubBackend.start(0);
		// Set before any activity is built, so the app's first request already goes to this
		// backend.
		System.setProperty("notification.server", backend.url());
		app = RuntimeEnvironment.getApplication();
		// The app keeps these for the life of its process; each test is a new install.
		ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
		AdnoteLanding.messageReceived = false;
		DisplayUsers.isForeground = false;
		ChatActivity.activityRunning = false;
		// Runnable::run executes each AsyncTask's background work on the calling thread instead of
		// a pool.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The types a device knows; Robolectric's MimeTypeMap starts empty.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
		// The e-mail account a phone has; the sign-up request sends it.
		shadowOf(AccountManager.get(app)).addAccount(new Account("owner@example.com", "com.google"));
	}

	@After
	public void stopBackend() {
		// Stopping frees the port. Clearing the property keeps a later test from reaching a
		// backend that is already gone.
		backend.stop();
		System.clearProperty("notification.server");
	}

	/**
	 * What a completed registration leaves: the registered flag, the mobile number and the
	 * accountants the server returned, stored through the app's own code.
	 */
	protected void registerInstall(String mobile, JSONArray accountants) throws Exception {
		// Rows go through PersonalDetails, RegisterActivity.parseCustomerDetails and GcmUserDao,
		// the same code a real sign-up uses, so columns match what the screens read.
		PersonalDetails details = new PersonalDetails(app);
		details.insertRegistered("Y");
		details.updateMobileNumber(mobile);
		ContentValues[] rows = RegisterActivity.parseCustomerDetails(accountants);
		new GcmUserDao(app).insertAll(rows);
	}

	protected static JSONObject accountant(int custId, String name, String regId) throws Exception {
		// od_id is 7000 plus cust_id, so 501 gives 7501 and each accountant gets a distinct value.
		// All accountants share one fixed expiry and app_options "1".
		return new JSONObject().put("cust_id", custId).put("disp_name", name).put("reg_id", regId)
				.put("od_id", 7000 + custId).put("exp_date", "2030-12-31").put("app_options", "1");
	}

	/** A text message as the accountant's server pushes it. */
	protected static JSONObject textMessage(String regIdFrom, String text) throws Exception {
		// msg_type 2 with is_silent false is the text push the chat tests rely on; the visible
		// text sits under headers.header_message.
		return new JSONObject().put("reg_id_from", regIdFrom).put("msg_type", 2).put("is_silent", false)
				.put("headers", new JSONObject().put("header_message", text));
	}

	/** Hands a push to the service as FCM would, on a worker thread, then lets the main thread run. */
	protected void push(JSONObject msg, String msgId) throws InterruptedException {
		// FCM data payloads are string maps, so the message JSON is serialised into the msg entry
		// alongside msg_id and a fixed server_msg_time.
		Map<String, String> data = new HashMap<>();
		data.put("msg", msg.toString());
		data.put("msg_id", msgId);
		data.put("server_msg_time", "2025-07-10 12:00:00");
		MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
		// FCM calls onMessageReceived off the main thread. join waits for it, and the idle
		// afterwards runs anything it posted to the main looper.
		Thread worker = new Thread(() -> service.onMessageReceived(new RemoteMessage("403821195512", data)));
		worker.start();
		worker.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A port on this machine that nothing listens on. */
	protected static int closedPort() throws IOException {
		// Binding to port 0 lets the OS pick a free port. The socket closes on return, so
		// connections to that port are refused.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			return socket.getLocalPort();
		}
	}

	/** A reminder row as AddTaxReminders.saveReminder stores it; returns its id. */
	protected int insertReminder(String name, String startDate, int advanceDays, String frequency) {
		ContentValues values = new ContentValues();
		values.put(ReminderDatabaseHelper.COLUMN_NAME, name);
		values.put(ReminderDatabaseHelper.COLUMN_START_DATE, startDate);
		values.put(ReminderDatabaseHelper.COLUMN_END_DATE, "2020-12-30");
		// The advance is stored as text, so 2 becomes "2", as in the column's other rows.
		values.put(ReminderDatabaseHelper.COLUMN_REMIND_IN_ADVANCE, String.valueOf(advanceDays));
		values.put(ReminderDatabaseHelper.COLUMN_FREQUENCY, frequency);
		values.put(ReminderDatabaseHelper.COLUMN_ALARM_STATUS, AddTaxReminders.setStatus);
		// insertReminder returns the new row id as a long; the cast relies on ids staying within
		// int range, which a fresh database keeps.
		return (int) new ReminderDatabaseHelper(app).insertReminder(values);
	}
}
