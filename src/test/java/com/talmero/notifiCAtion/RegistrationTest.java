/*
 * Walks the two-step registration screen against the stub backend. The mobile number is entered
 * first and then the activation code; after that the token is sent, the accountants are loaded,
 * and a dialog offers to restore the queued history. The tests also cover rejected input, denied
 * permissions, a late or failed token update, the sign-up dialogs for unverified numbers, and
 * cancelling. openRegistration must run first, because it sets displayUsers and registerIntent,
 * which later result deliveries reuse.
 */
package com.talmero.notifiCAtion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.talmero.notifiCAtion.UI.DisplayUsers;
import com.talmero.notifiCAtion.database.GcmUserDao;
import com.talmero.notifiCAtion.database.MessageColumns;
import com.talmero.notifiCAtion.database.PersonalDetails;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;

public class RegistrationTest extends AppTestSupport {

	/**
	 * Kept so that results from RegisterActivity can be delivered back to the screen that asked
	 * for them.
	 */
	private DisplayUsers displayUsers;
	private Intent registerIntent;

	/** A fresh install: DisplayUsers opens the registration screen for a result. */
	private RegisterActivity openRegistration() {
		displayUsers = Robolectric.buildActivity(DisplayUsers.class).setup().get();
		// DisplayUsers starts registration for a result, so the intent comes from the for-result
		// queue, not the plain started activities.
		registerIntent = shadowOf(displayUsers).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(RegisterActivity.class, registerIntent).setup().get();
	}

	/** Types into the one field of the current step and taps the button. */
	private static void submit(RegisterActivity register, String text) {
		((EditText) register.findViewById(R.id.et_mobileNo)).setText(text);
		// The same field takes the mobile number in the first step and the code in the second, so
		// this helper serves both steps; the button text shows which step is current.
		register.findViewById(R.id.btnRegister).performClick();
		// Idling runs work posted to the main thread, such as toasts and step changes, before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String buttonText(RegisterActivity register) {
		return ((Button) register.findViewById(R.id.btnRegister)).getText().toString();
	}

	@Test
	public void registrationRestoresHistoryAndListsTheAccountants() {
		// Refreshing the token first means one exists when the code step tries to send it.
		Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
		RegisterActivity register = openRegistration();

		submit(register, MOBILE);
		// A valid number moves the screen to the code step, whose button reads "Register".
		assertEquals("Register", buttonText(register));
		submit(register, backend.issuedCode(MOBILE));

		// The backend's stored regId for the mobile equals the Firebase token, so the token update
		// reached the backend.
		assertEquals(FirebaseInstanceId.getInstance().getToken(), backend.regId(MOBILE));
		assertEquals(2, new GcmUserDao(app).queryActiveSorted(GcmUserDao.DISPLAY_NAME, "ASC").getCount());
		Dialog restore = ShadowDialog.getLatestDialog();
		assertEquals("RESTORE HISTORY", ((TextView) restore.findViewById(R.id.tv_title)).getText().toString());
		// Accepting the restore dialog is what pulls queued messages 1 to 4 into the local store.
		restore.findViewById(R.id.cb_yes).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		MessageColumns messages = new MessageColumns(app);
		for (String msgId : new String[] { "1", "2", "3", "4" }) {
			assertTrue("message " + msgId, messages.messageExists(msgId));
		}
		assertTrue(register.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

		// Handing the result back makes DisplayUsers open WelcomeNote and list both accountants.
		shadowOf(displayUsers).receiveResult(registerIntent, Activity.RESULT_OK, shadowOf(register).getResultIntent());
		assertEquals(WelcomeNote.class.getName(),
				shadowOf(displayUsers).getNextStartedActivity().getComponent().getClassName());
		ListView users = (ListView) displayUsers.findViewById(R.id.lv_users);
		assertEquals(2, users.getAdapter().getCount());
	}

	@Test
	public void wrongMobileOrCodeDoesNotRegister() {
		openRegistration();
		// A second screen on the same intent submits another number, so the backend issues a code
		// that belongs to that number; the code is tried against MOBILE below.
		RegisterActivity otherDevice = Robolectric.buildActivity(RegisterActivity.class, registerIntent).setup().get();
		submit(otherDevice, "9123456780");
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, registerIntent).setup().get();

		submit(register, "9000000001");
		// An unknown ten-digit number gets neither the "not verified" toast nor the code step.
		assertNotEquals("Mobile No. not verified", ShadowToast.getTextOfLatestToast());
		assertEquals("Agree and Continue", buttonText(register));

		submit(register, "987654321");
		assertEquals("Please enter 10 digit Mobile No.", ShadowToast.getTextOfLatestToast());
		assertEquals("Agree and Continue", buttonText(register));

		submit(register, MOBILE);
		// A five-digit code is refused before anything is registered.
		submit(register, "12345");
		assertEquals("Please enter valid Activation Code", ShadowToast.getTextOfLatestToast());
		// A code issued to another number must not register this one: the flag stays other than
		// "Y" and the backend keeps no regId for MOBILE.
		submit(register, backend.issuedCode("9123456780"));
		assertNotEquals("Y", new PersonalDetails(app).getRegistrationFlag());
		assertEquals(null, backend.regId(MOBILE));
	}

	@Test
	public void deniedPermissionsAMissingTokenAndAFailedTokenUpdateLeaveTheScreenUsable() throws IOException {
		RegisterActivity register = openRegistration();
		String[] asked = shadowOf(register).getLastRequestedPermission().requestedPermissions;
		int[] denied = new int[asked.length];
		Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
		// Every permission the screen asked for is reported denied, and the screen must stay open.
		register.onRequestPermissionsResult(2012, asked, denied);
		assertFalse(register.isFinishing());

		// Firebase has not issued the install's token yet.
		submit(register, MOBILE);
		submit(register, backend.issuedCode(MOBILE));
		// With no token issued yet, the correct code must still leave the progress dialog hidden.
		assertFalse(register.progressDialog.isShowing());

		// The token arrives while the server cannot be reached.
		System.setProperty("notification.server", "http://127.0.0.1:" + closedPort());
		// The late token triggers the update against a closed port; the error toast appears, the
		// progress dialog is still the latest dialog and the screen stays open.
		Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Unexpected Error!", ShadowToast.getTextOfLatestToast());
		assertSame(register.progressDialog, ShadowDialog.getLatestDialog());
		assertFalse(register.isFinishing());
	}

	@Test
	public void anUnverifiedNumberAsksForSignUp() {
		RegisterActivity register = openRegistration();
		submit(register, "9000000001");

		// An accountant sends the sign-up request form.
		ShadowDialog.getLatestDialog().findViewById(R.id.rb_accountant).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog form = ShadowDialog.getLatestDialog();
		assertEquals("9000000001", ((EditText) form.findViewById(R.id.tv_accMobile)).getText().toString());
		((EditText) form.findViewById(R.id.tv_accFirstName)).setText("Ravi");
		((EditText) form.findViewById(R.id.tv_accLastName)).setText("Kumar");
		((EditText) form.findViewById(R.id.tv_accEmail)).setText("ravi@example.com");
		form.findViewById(R.id.bt_submit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Accountant", backend.lastForm("insert_unverified_user.php").get("category"));
		assertEquals("ravi@example.com", backend.lastForm("insert_unverified_user.php").get("email_id"));
		// The form is posted with category Accountant, the typed email and the email of the
		// device's account.
		assertEquals("owner@example.com", backend.lastForm("insert_unverified_user.php").get("device_emailid"));
		assertEquals("Thank You for submitting your details. We will contact you soon.",
				ShadowToast.getTextOfLatestToast());

		// A client asks the accountant to add them.
		submit(register, "9000000002");
		ShadowDialog.getLatestDialog().findViewById(R.id.rb_client).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.cb_yes).performClick();
		// For a client, confirming the dialog opens a chooser to send the request, and the number
		// is still posted under category Client.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(register).getNextStartedActivityForResult().intent.getAction());
		assertEquals("Client", backend.lastForm("insert_unverified_user.php").get("category"));
		assertEquals("9000000002", backend.lastForm("insert_unverified_user.php").get("mob_num"));
	}

	@Test
	public void backOnRegistrationClosesTheApp() {
		RegisterActivity register = openRegistration();
		// Back returns RESULT_CANCELED, and DisplayUsers finishes on a cancelled registration, so
		// the app closes.
		register.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(register).getResultCode());
		shadowOf(displayUsers).receiveResult(registerIntent, Activity.RESULT_CANCELED, null);
		assertTrue(displayUsers.isFinishing());
	}
}
