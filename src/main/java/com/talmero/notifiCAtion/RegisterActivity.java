/*
 * Drives a two-step phone registration screen and then hands the device's push token to the
 * server. The first submit posts the mobile number and device details; if the reply reports an
 * order, it stores the user and device ids, the separator, order details and registration type,
 * and switches the same input to the activation-code step. The second submit posts the code and
 * profile; on success it marks the app registered and broadcasts the stored token, which the
 * activity's own receiver picks up to post the token and refill the local customer table. Numbers
 * the server calls unverified open a category dialog instead, and the choice is reported with a
 * separate post. The steps share isMobileStep, mobileNo, progressDialog and the fields filled from
 * the first reply, so the activation step and token update expect the mobile step to have run
 * first in the same instance.
 */
package com.talmero.notifiCAtion;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.talmero.notifiCAtion.Services.ConfirmDialogFragment;
import com.talmero.notifiCAtion.Services.ConfirmDialogFragment.DialogListener;
import com.talmero.notifiCAtion.Services.TalmeroListTextView;
import com.talmero.notifiCAtion.Services.TalmeroTextView;
import com.talmero.notifiCAtion.Services.DeviceInfo;
import com.talmero.notifiCAtion.Services.KeyboardUtils;
import com.talmero.notifiCAtion.Services.Logger;
import com.talmero.notifiCAtion.Services.ServiceConstants;
import com.talmero.notifiCAtion.Services.NetworkUtils;
import com.talmero.notifiCAtion.Services.Validator;
import com.talmero.notifiCAtion.adapter.TextRowAdapter;
import com.talmero.notifiCAtion.database.GcmUserDao;
import com.talmero.notifiCAtion.database.PersonalDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class RegisterActivity extends Activity implements OnClickListener,
		OnEditorActionListener, DialogListener {

	/**
	 * Serves as the log tag and as the fragment tag, which lets onCreate find a category dialog
	 * again by the same string.
	 */
	public static String TAG = RegisterActivity.class.getSimpleName();

	/**
	 * Comes from the mobile-step reply; the activation step accepts a code only if this string
	 * occurs in it away from the first and last character.
	 */
	String separator;

	/**
	 * Filled, together with activationCodeLength and smsSender, only when the mobile-step reply
	 * has intercept_sms set to true.
	 */
	String smsConstContent;

	int activationCodeLength;

	/**
	 * Static and written row by row in parseCustomerDetails without being reset, so a row whose
	 * app_options is neither "1" nor "0" keeps the previous row's value.
	 */
	static String appOptionValue;

	static String appOptions;

	/**
	 * Set from the mobile-step reply; RegIdUpdateTask sends its JSON text, so its constructor
	 * needs the mobile step to have succeeded in this instance.
	 */
	JSONArray orderDetails;

	/**
	 * 2 when the mobile-step reply says same_device, otherwise 3; sent as reg_type in the token
	 * update.
	 */
	int regType;

	/**
	 * Holds the whole sms_string of the mobile-step reply and is sent back with both the
	 * activation post and the token update.
	 */
	String actualActivationCode;

	TalmeroListTextView messageView, titleView, termsView;

	Button yesButton, noButton;

	Context appContext;

	public static String smsSender;

	/**
	 * Becomes true only when the reply asks for interception and the device has telephony; onPause
	 * and onDestroy set it back to false.
	 */
	boolean interceptSms = false;

	EditText firstNameField, lastNameField, dobField, emailField, mobileField;

	/**
	 * mobileNo keeps the number typed in the mobile step; later steps reuse it after the input
	 * field has been cleared for the activation code.
	 */
	String firstName = "", lastName = "", dob = "", gender = "", emailId = "",
			mobileNo = "";

	Spinner genderSpinner;

	ArrayList<String> genderChoices;

	ArrayAdapter genderAdapter;

	String activationInput;

	Button registerButton;

	/**
	 * isMobileStep stays true until a mobile-step reply reports an order; it picks both the branch
	 * in submitRegistration and the URL in postRegistration.
	 */
	boolean isMobileStep = true, submittedFlag = false,
			pendingRegistration = false, cancelledFlag = false;

	static String recommendChooserTitle = "Send Message via";

	static String recommendMessage = " Hey! I have downloaded this amazing app, notifiCAtion, and would love to "
			+ "receive messages, attachments, & reminders from you in this app. Kindly add me to your "
			+ "notifiCAtion Contact List.  Download notifiCAtion from  "
			+ "https://play.google.com/store/apps/details?id=com.talmero.notifiCAtion";

	static String inviteChooserTitle = "Send Message via";

	static String inviteMessage = " Hey! I highly recommend you to sign-up for this amazing app, notifiCAtion, that's designed "
			+ "specially for Accountants to send messages, attachments, & reminders to their clients on their mobiles. "
			+ "To sign-up for notifiCAtion, contact Acme at contact@acme.example.  Download notifiCAtion from  "
			+ "https://play.google.com/store/apps/details?id=com.talmero.notifiCAtion";

	static String shareSubject = "notifiCAtion messaging App for Accountants";

	/**
	 * Replaced by a new dialog on each category choice and looked up again by TAG in onCreate
	 * after recreation.
	 */
	private ConfirmDialogFragment accountantDialog;

	public static int primaryRedColor = Color.parseColor("#DE1B1B");

	public static int whiteColor = Color.parseColor("#FFFFFF");

	/**
	 * Becomes "Client" or "Accountant" when a category button is pressed and is sent as the
	 * category of the unverified-user post.
	 */
	public String userType = "";

	/**
	 * Set by sendUnverifiedUser before its task starts and read when the task finishes, so only
	 * the accountant-details path shows the thank-you toast.
	 */
	boolean isAccountantCall = false;

	PersonalDetails preferenceStore;

	TextView lblMessage;

	boolean hasTelephony;

	LinearLayout ll_adMob;

	AdView adMob;

	/**
	 * Registered in onCreate for the action the activation step broadcasts, so the token update
	 * always runs through this receiver, whether the token is already stored or arrives later.
	 */
	private BroadcastReceiver registrationBroadcastReceiver = new BroadcastReceiver() {

		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {

			PersonalDetails store = new PersonalDetails(context);
			// The flag is written as "Y" by the activation step just before it broadcasts, so a
			// broadcast that comes earlier does nothing here.
			String isRegistered = store.getRegistrationFlag();
			String token = intent.getStringExtra("reg_id");
			Log.v(TAG, "is_registered = " + isRegistered);

			// Both the flag and a non-empty token are needed; with the flag set but no token the
			// else branch only frees the screen.
			if (isRegistered.equals("Y") && !token.equals("")) {
				Log.v(TAG, "Going to update FCM token --> is_registered = " + isRegistered);

				if (intent.getAction().equals("registered.with.gcm")) {
					Logger.log(TAG, "Received the close Progess bar Intent");

					String regId = intent.getStringExtra("reg_id");

					int deviceId = 0;
					String userId = null;
					String deviceIdstr;

					// Same preferences file that RegistrationTask fills with user_id and device_id
					// from the mobile-step reply.
					SharedPreferences idPrefs = context.getSharedPreferences(
							RegisterActivity.class.getSimpleName(),
							Context.MODE_PRIVATE);

					userId = idPrefs.getString("user_id", "");
					deviceIdstr = idPrefs.getString("device_id", "");

					// When no user id is stored, the activation code is fetched again and get()
					// blocks this thread until the task returns; a code "123.45" gives user id
					// "123" and device id 45.
					if (userId.isEmpty()) {
						ActivationCodeTask task = new ActivationCodeTask();
						userId = null;
						try {
							String actCode = (String) task.execute(new String[0]).get();
							String[] actCodeSplitArr = actCode.split("\\.");
							userId = actCodeSplitArr[0];
							deviceId = Integer.parseInt(actCodeSplitArr[1]);
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (ExecutionException e) {
							e.printStackTrace();
						}
					} else {
						// A stored device_id of "45" is parsed to 45; it was saved as text by
						// RegistrationTask.
						deviceId = Integer.parseInt(deviceIdstr);
					}

					// The number is persisted only when this instance still holds one from its
					// mobile step.
					if (!mobileNo.equals("")) {
						store.updateMobileNumber(mobileNo);
					}

					// The update must run after the ids are known, since both go into its form
					// body with the token.
					RegIdUpdateTask updateTask = new RegIdUpdateTask(20001,
							userId, deviceId, regId);
					updateTask.execute(new String[0]);

				}
			} else if (isRegistered.equals("Y")) {
				// No push token is stored yet. The screen is freed, and the update runs when
				// MyInstanceIDListenerService broadcasts the token to this receiver.
				progressDialog.dismiss();
			}
		}
	};

	/**
	 * Same four permissions, in the same order, as getRequiredPermissions; filled in onCreate.
	 */
	String[] permissionsList = new String[4];

	/**
	 * Reuses mobileField for both steps: ten numeric characters for the mobile number, up to
	 * twenty for the activation code. The profile fields stay hidden in both steps.
	 */
	private void setRegistrationStep(boolean isMobile) {

		int visibility = isMobile ? View.VISIBLE : View.GONE;

		firstNameField.setVisibility(View.GONE);
		lastNameField.setVisibility(View.GONE);
		dobField.setVisibility(View.GONE);
		genderSpinner.setVisibility(View.GONE);
		emailField.setVisibility(View.GONE);

		// The terms link shows only in the mobile step, next to the "Agree and Continue" button.
		termsView.setVisibility(visibility);

		String hint = isMobile ? "Mobile No." : "Activation Code (Check SMS)";
		String buttonText = isMobile ? "Agree and Continue" : "Register";
		int maxLength = isMobile ? 10 : 20;

		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(maxLength);
		mobileField.setFilters(filters);
		mobileField.setHint(hint);
		registerButton.setText(buttonText);
		int inputType = isMobile ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		mobileField.setInputType(inputType);
		// Clearing is needed because the field keeps its content across the switch; otherwise the
		// typed mobile number would be taken as the activation code.
		mobileField.setText("");

		if (isMobileStep) {
		}

		if (!isMobile) {
			firstNameField.requestFocus();
		}

	}

	/**
	 * Returns true as soon as any listed permission is not granted, checking every entry; a null
	 * list falls back to getRequiredPermissions, and any exception is swallowed so the result is
	 * whatever was found before it.
	 */
	public static boolean hasMissingPermissions(Context context,
			String[] permission_list) {

		boolean permissionMissing = false;
		try {
			if (permission_list == null) {
				permission_list = getRequiredPermissions();
			}

			Log.v(TAG, "permission_list " + permission_list.toString());
			for (int i = 0; i < permission_list.length; i++) {
				int result = ContextCompat.checkSelfPermission(context, permission_list[i]);

				Log.v(TAG, "result " + result);

				if (result != PackageManager.PERMISSION_GRANTED) {
					permissionMissing = true;
				}
			}

			Log.v(TAG, "permissionMissing " + permissionMissing);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return permissionMissing;
	}

	/**
	 * With "." as separator, "12.34" passes, while ".1234", "1234." and "1234" fail. Only the
	 * first occurrence is tested, so "1.2." still passes because indexOf gives 1.
	 */
	private boolean containsSeparatorInside(String text, String separator) {
		return (text.contains(separator)) && (text.indexOf(separator) != 0)
				&& (text.indexOf(separator) != (text.length() - 1));
	}

	/**
	 * Builds one row per JSON object for GcmUserDao; every status is "A". A missing key throws
	 * JSONException, which postRegId catches and turns into an error message.
	 */
	public static ContentValues[] parseCustomerDetails(JSONArray response)
			throws JSONException {

		JSONObject jo = null;
		ContentValues[] cv_array = new ContentValues[response.length()];
		ContentValues cv = new ContentValues();
		for (int i = 0; i < response.length(); i++) {
			jo = response.getJSONObject(i);
			Logger.log(TAG, "JO @ " + i + ": " + jo.toString());
			// One ContentValues is reused for every row, so it is cleared first to drop the
			// previous row's keys.
			cv.clear();
			cv.put(GcmUserDao.CUST_ID, jo.getInt("cust_id"));
			cv.put(GcmUserDao.DISPLAY_NAME, jo.getString("disp_name"));
			cv.put(GcmUserDao.STATUS, "A");
			cv.put(GcmUserDao.REG_ID, jo.getString("reg_id"));
			cv.put(GcmUserDao.OD_ID, jo.getInt("od_id"));
			cv.put(GcmUserDao.EXP_DATE, jo.getString("exp_date"));

			appOptions = jo.getString("app_options");
			Logger.log(TAG, "App Options = : " + appOptions);

			if (appOptions.equals("1")) {
				appOptionValue = "Y";
			} else if (appOptions.equals("0")) {
				appOptionValue = "N";
			}

			cv.put(GcmUserDao.APP_OPTION, appOptionValue);

			Logger.log(TAG, "CV @ " + i + ": " + cv.toString());
			// The copy is needed; storing cv itself would leave every array slot pointing at the
			// last row's values.
			cv_array[i] = new ContentValues(cv);
		}
		return cv_array;
	}

	/**
	 * Always returns true, so the Play Services warning in onCreate and the check in
	 * handleRegistrationResult never stop the flow.
	 */
	private boolean isPlayServicesAvailable(Context context) {
		return true;
	}

	public static String[] getRequiredPermissions() {
		String[] permission_list = new String[4];
		try {
			permission_list[0] = Manifest.permission.GET_ACCOUNTS;
			permission_list[1] = Manifest.permission.READ_PHONE_STATE;
			permission_list[2] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
			permission_list[3] = Manifest.permission.READ_CONTACTS;

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return permission_list;
	}

	/**
	 * Mobile step: validates the number and posts device details. Activation step: validates the
	 * code against the server's separator and posts the profile. Both stop with a toast when there
	 * is no network.
	 */
	public void submitRegistration() {
		if (isMobileStep) {
			mobileNo = mobileField.getText().toString();
			boolean isMobileValid = Validator.isValidPhone(mobileNo);
			if (!isMobileValid) {
				Toast.makeText(appContext, "Please enter 10 digit Mobile No.",
						Toast.LENGTH_SHORT).show();
				mobileField.requestFocus();
			} else {
				if (NetworkUtils.isNetworkAvailable(appContext)) {

					String imei = DeviceInfo.getDeviceId(appContext);

					String serialNum = null;
					// Below Gingerbread the serial is sent empty when an IMEI exists; from
					// Gingerbread on it comes from DeviceInfo.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
						if (imei != null && imei.length() > 0) {
							serialNum = "";
						} else {
							Toast.makeText(this, "Sorry, device not supported",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						serialNum = DeviceInfo.getDeviceSerial();
					}

					String osVersion = Build.VERSION.RELEASE;
					String deviceModel = Build.MODEL;
					String deviceEMailId = DeviceInfo.getAccountEmail(this);

					String mDeviceMobileNo = "";

					mDeviceMobileNo = DeviceInfo.getPhoneNumber(this);

					// The optional device details travel in a Bundle; RegistrationTask turns
					// missing or empty ones into empty strings before building the form.
					Bundle deviceDetails = new Bundle();

					deviceDetails.putString("device_model", deviceModel);
					deviceDetails.putString("os_version", osVersion);
					deviceDetails.putString("os_id", "Android");
					deviceDetails.putString("device_emailid", deviceEMailId);
					deviceDetails.putString("device_mobileno", mDeviceMobileNo);

					String versionName = DeviceInfo
							.getAppVersionName(appContext);

					String versionCode = DeviceInfo
							.getAppVersionCode(appContext);

					// The seven-argument constructor builds the mobile-step form; postRegistration
					// picks the mobile URL because isMobileStep is still true.
					RegistrationTask task = new RegistrationTask(20001,
							mobileNo, imei, serialNum, versionCode,
							versionName, deviceDetails);
					task.execute(new String[0]);
				} else {
					Toast.makeText(this,
							"Please connect to working Internet connection!",
							Toast.LENGTH_SHORT).show();
				}
			}

		} else {

			// The profile fields are read even though setRegistrationStep hides them, so they
			// normally arrive empty; the gender text is whatever item is selected, "Gender" if
			// untouched.
			firstName = firstNameField.getText().toString().trim();
			lastName = lastNameField.getText().toString().trim();
			dob = dobField.getText().toString().trim();
			gender = genderSpinner.getItemAtPosition(
					genderSpinner.getSelectedItemPosition()).toString();
			emailId = emailField.getText().toString().trim();
			activationInput = mobileField.getText().toString().trim();

			if (firstName == null) {
				firstName = "";
			}
			if (lastName == null) {
				lastName = "";
			}
			if (dob == null) {
				dob = "";
			}
			if (gender == null) {
				gender = "";
			}
			if (emailId == null) {
				emailId = "";
			}
			if (activationInput == null) {
				mobileNo = "";
			}

			// The code is checked only for the separator's position; the server does the real
			// check.
			boolean isActivationCodeValid = containsSeparatorInside(
					activationInput, separator);

			Logger.log(TAG, "Act CODE VALID: " + isActivationCodeValid);

			if (!isActivationCodeValid) {
				Toast.makeText(appContext, "Please enter valid Activation Code",
						Toast.LENGTH_SHORT).show();
				mobileField.requestFocus();
			} else {
				if (NetworkUtils.isNetworkAvailable(appContext)) {

					Bundle details = new Bundle();
					// mob_num is the number kept from the mobile step, since mobileField now holds
					// the activation code.
					details.putString("mob_num", mobileNo);
					details.putString("activation_code", activationInput);
					details.putString("email_id", emailId);
					details.putString("first_name", firstName);
					details.putString("last_name", lastName);
					details.putString("imei", DeviceInfo.getDeviceId(appContext));
					details.putString("serial_num",
							DeviceInfo.getDeviceSerial());
					details.putString("dob", dob);
					details.putString("gender", gender);

					// isMobileStep is false by now, so this task posts to the activation endpoint.
					RegistrationTask task = new RegistrationTask(20001, details);
					task.execute(new String[0]);
				} else {
					Toast.makeText(this,
							"Please connect to working Internet connection!",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Ends the screen with RESULT_CANCELED so the caller can tell registration was not completed.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Posts the IMEI, serial and app version to the device update endpoint; the serial stays empty
	 * below Gingerbread and the task's reply is not shown.
	 */
	public void updateDeviceInfo(Context context) {
		String serialNum = "";
		String imei = DeviceInfo.getDeviceId(context);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			if (imei == null || imei.length() <= 0) {

			}
		} else {
			serialNum = DeviceInfo.getDeviceSerial();
		}

		String versionName = DeviceInfo.getAppVersionName(context);

		String versionCode = DeviceInfo.getAppVersionCode(context);

		DeviceUpdateTask updateTask = new DeviceUpdateTask(20001, imei,
				serialNum, versionCode, versionName);
		updateTask.execute(new String[0]);
	}

	/**
	 * For an Accountant with "AccountantCall" the names, email and number come from the dialog's
	 * fields, overriding the mobileNo argument; in every other case names and email go empty and
	 * the passed number is sent.
	 */
	public void sendUnverifiedUser(Context context, String mobileNo,
			String userType, String callType) {
		String firstName = "";
		String lastName = "";
		String emailId = "";

		isAccountantCall = false;

		if (userType.equals("Accountant")) {

			if (callType.equals("AccountantCall")) {
				isAccountantCall = true;
				firstName = accountantDialog.firstNameField.getText().toString();
				lastName = accountantDialog.lastNameField.getText().toString();
				mobileNo = accountantDialog.mobileField.getText().toString();
				emailId = accountantDialog.emailField.getText().toString();
			}
		}

		String deviceEMailId = DeviceInfo.getAccountEmail(context);

		if (firstName == null) {
			firstName = "";
		}

		if (lastName == null) {
			lastName = "";
		}

		if (mobileNo == null) {
			mobileNo = "";
		}

		if (emailId == null) {
			emailId = "";
		}

		UnverifiedUserTask task = new UnverifiedUserTask(20001, firstName,
				lastName, mobileNo, emailId, userType, deviceEMailId);
		task.execute(new String[0]);
	}

	/**
	 * Shown after the token update succeeds. Either button dismisses the dialog and starts a task
	 * that fetches offline messages with a yes or no flag and ends the activity with RESULT_OK.
	 */
	public void showRestoreHistoryDialog() {

		final Dialog dialog = new Dialog(appContext,
				R.style.talmeroDialogStyle);
		dialog.setContentView(R.layout.chat_history_dialog);

		messageView = (TalmeroListTextView) dialog
				.findViewById(R.id.tv_message);
		titleView = (TalmeroListTextView) dialog.findViewById(R.id.tv_title);
		noButton = (Button) dialog.findViewById(R.id.cb_no);
		yesButton = (Button) dialog.findViewById(R.id.cb_yes);

		Typeface myTypeface = Typeface.createFromAsset(appContext.getAssets(),
				"fonts/Timeless.ttf");

		noButton.setTypeface(myTypeface);
		yesButton.setTypeface(myTypeface);

		messageView.setText("Do you want to restore previous messages, if any?");

		titleView.setText("RESTORE HISTORY");

		yesButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				AcceptHistoryTask task = new AcceptHistoryTask();
				task.execute(new String[0]);
			}
		});

		noButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				DeclineHistoryTask task = new DeclineHistoryTask();
				task.execute(new String[0]);
			}
		});
		dialog.show();

	}

	/**
	 * From Lollipop on, FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and the translucent flag
	 * cleared, or setStatusBarColor has no visible effect.
	 */
	public void configureStatusBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// finally change the color
			window.setStatusBarColor(getResources().getColor(R.color.status_bar));
		}
	}

	/**
	 * 100 is the request code the share choosers in onClick use; whatever the result code, the
	 * screen is marked cancelled and the category dialog is closed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (requestCode == 100) {
			setResult(RESULT_CANCELED);
			accountantDialog.dismiss();
		}
	}

	/**
	 * Dispatches by view id: the date field and terms link of this layout, and the submit,
	 * category and share buttons handled through accountantDialog.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressLint("NewApi")
	public void onClick(View v) {
		boolean isEmailValid;
		Intent shareIntent;
		switch (v.getId()) {
		case R.id.et_dob:
			performDate(v);
			break;

		// All three fields must be non-empty and the email must pass Validator; the break on a bad
		// email leaves the dialog open for correction.
		case R.id.bt_submit:
			String firstName = accountantDialog.firstNameField.getText()
					.toString();
			String lastName = accountantDialog.lastNameField.getText()
					.toString();
			String emailId = accountantDialog.emailField.getText()
					.toString();

			if (firstName.length() == 0 || lastName.length() == 0
					|| emailId.length() == 0) {
				Toast.makeText(appContext, "Please enter all your details",
						Toast.LENGTH_SHORT).show();
			} else {

				if (emailId.length() != 0) {
					isEmailValid = Validator.isValidEmail(emailId);
					if (!isEmailValid) {
						Toast.makeText(appContext,
								"Please enter valid email-id",
								Toast.LENGTH_SHORT).show();
						break;
					}
				}

				accountantDialog.dismiss();

				sendUnverifiedUser(appContext, mobileNo, userType,
						"AccountantCall");
			}
			break;
		case R.id.tv_termsCond:
			Uri uriUrl = Uri
					.parse("http://www.acme.example/notifiCAtion/legal");
			Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
			startActivity(launchBrowser);
			break;

		// The old dialog is replaced by one built for the chosen type, shown under the same TAG so
		// onCreate can find it after recreation.
		case R.id.rb_client:
			accountantDialog.dismiss();
			userType = "Client";
			accountantDialog = new ConfirmDialogFragment(appContext, userType, mobileNo);
			accountantDialog.show(getFragmentManager(), TAG);
			break;

		case R.id.rb_accountant:
			accountantDialog.dismiss();
			userType = "Accountant";
			accountantDialog = new ConfirmDialogFragment(appContext, userType, mobileNo);
			accountantDialog.show(getFragmentManager(), TAG);
			break;

		// Opens a chooser with the invite text under request code 100 and posts the user as
		// "ClientCall", so no thank-you toast follows; the post starts at once, without waiting
		// for the chooser.
		case R.id.cb_no:

			shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			String[] myEmail = new String[] { "contact@acme.example" };
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
					inviteMessage);
			shareIntent.putExtra(android.content.Intent.EXTRA_CC, myEmail);
			shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					shareSubject);
			startActivityForResult(
					Intent.createChooser(shareIntent, inviteChooserTitle), 100);
			sendUnverifiedUser(appContext, mobileNo, userType, "ClientCall");
			break;

		// Same as the other share button but with the recommendation text and chooser title.
		case R.id.cb_yes:
			shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			myEmail = new String[] { "contact@acme.example" };
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
					recommendMessage);
			shareIntent.putExtra(android.content.Intent.EXTRA_CC, myEmail);
			shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					shareSubject);
			startActivityForResult(
					Intent.createChooser(shareIntent, recommendChooserTitle),
					100);
			sendUnverifiedUser(appContext, mobileNo, userType, "ClientCall");
			break;
		}
	}

	/**
	 * The order matters: appContext is set before anything uses it, the window feature is
	 * requested before setContentView as the platform requires, the receiver is registered before
	 * any activation can broadcast, and the first step is set only after the views are found.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appContext = this;
		// A dialog that was showing before a rotation comes back as its fragment.
		accountantDialog = (ConfirmDialogFragment) getFragmentManager().findFragmentByTag(TAG);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		permissionsList[0] = Manifest.permission.GET_ACCOUNTS;
		permissionsList[1] = Manifest.permission.READ_PHONE_STATE;
		permissionsList[2] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		permissionsList[3] = Manifest.permission.READ_CONTACTS;

		preferenceStore = new PersonalDetails(this);

		configureStatusBar();

		if (!isPlayServicesAvailable(appContext)) {
			Toast.makeText(
					appContext,
					"Google Play Services not found. Cannot proceed with Registration.",
					Toast.LENGTH_LONG).show();
		}

		PackageManager pm = appContext.getPackageManager();
		// Checked once here; later it decides whether the mobile-step reply can turn on SMS
		// interception.
		if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			hasTelephony = true;
		} else {
			hasTelephony = false;
		}

		lblMessage = (TextView) findViewById(R.id.lblMessage);

		setContentView(R.layout.activity_register);

		ll_adMob = (LinearLayout) findViewById(R.id.ll_adMob);
		// Ads are requested only with a network connection; without one the whole ad container is
		// hidden.
		if (NetworkUtils.isNetworkAvailable(appContext)) {

			adMob = (AdView) findViewById(R.id.adMob);
			AdRequest adRequest = new AdRequest.Builder().build();

			adMob.loadAd(adRequest);
		} else {
			ll_adMob.setVisibility(View.GONE);
		}

		Typeface myTypeface = Typeface.createFromAsset(appContext.getAssets(),
				"fonts/ButterUnsalted.ttf");

		firstNameField = (EditText) findViewById(R.id.et_firstName);
		lastNameField = (EditText) findViewById(R.id.et_lastName);
		dobField = (EditText) findViewById(R.id.et_dob);
		emailField = (EditText) findViewById(R.id.et_emailId);
		mobileField = (EditText) findViewById(R.id.et_mobileNo);
		termsView = (TalmeroListTextView) findViewById(R.id.tv_termsCond);
		genderSpinner = (Spinner) findViewById(R.id.sp_gender);
		registerButton = (Button) findViewById(R.id.btnRegister);

		firstNameField.setTypeface(myTypeface);
		lastNameField.setTypeface(myTypeface);
		dobField.setTypeface(myTypeface);
		emailField.setTypeface(myTypeface);
		mobileField.setTypeface(myTypeface);
		registerButton.setTypeface(myTypeface);
		termsView.setTypeface(myTypeface);
		registerButton.setTextColor(whiteColor);

		// Position 0 "Gender" is a placeholder; submitRegistration sends the selected item's text
		// unchanged.
		genderChoices = new ArrayList<String>();

		genderChoices.add("Gender");
		genderChoices.add("Male");
		genderChoices.add("Female");

		genderAdapter = new TextRowAdapter(RegisterActivity.this,
				R.layout.gender_row, genderChoices);
		genderAdapter.setDropDownViewResource(R.layout.gender_dropdown);
		genderSpinner.setAdapter(genderAdapter);

		dobField.setOnClickListener(this);
		termsView.setOnClickListener(this);

		IntentFilter filter = new IntentFilter("registered.with.gcm");
		// Unregistered in onDestroy and again by RegIdUpdateTask after a successful update, which
		// is why onDestroy's call sits in a try block.
		registerReceiver(registrationBroadcastReceiver, filter);

		registerButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				submitRegistration();

			}
		});
		// Lets the keyboard's Done action submit the current step, the same as the register
		// button.
		mobileField.setOnEditorActionListener(this);

		setRegistrationStep(true);

		KeyboardUtils.setAdjustResizeMode(this);

		// 2012 is the request code onRequestPermissionsResult checks.
		if (hasMissingPermissions(appContext, permissionsList)) {
			ActivityCompat.requestPermissions(this,
					permissionsList, 2012);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver throws when the receiver was already removed after a successful
			// token update; the empty catch absorbs that.
			unregisterReceiver(registrationBroadcastReceiver);
			if (interceptSms) {
				interceptSms = false;
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Returns false so the key action is not consumed and the editor's default handling still
	 * runs.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			submitRegistration();
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (interceptSms) {
			interceptSms = false;
		}
	}

	/**
	 * Any denied permission only shows a toast; when all are granted the activity restarts, which
	 * runs onCreate again and puts the screen back on the mobile step.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {

		boolean permissionDenied = false;

		switch (requestCode) {

		case 2012:
			try {
				if (grantResults.length > 0) {

					for (int i = 0; i < grantResults.length; i++) {
						Log.v(TAG, "grantResults[i] " + grantResults[i]);
						if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
							permissionDenied = true;
						}
					}

					Log.v(TAG, "permissionRequired " + permissionDenied);

					// permission was not granted: the screen stays, or it would ask again
					if (permissionDenied) {

						Toast.makeText(
								appContext,
								"Permission Denied, You cannot access some features of Ignite Messenger",
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(appContext, RegisterActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						// finish comes before startActivity, and the no-animation flag keeps the
						// restart from showing as a new screen.
						finish();
						startActivity(intent);
					}

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		// The 2012 case has no break and falls into default, which only breaks.
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Opens a date picker seeded from the field's text, or from today in the locale's short date
	 * format when empty. The split expects day/month/year with a numeric year third: "07/03/1990"
	 * gives day 7, month index 2, year 1990.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void performDate(View v) {
		String dobString = ((TextView) v).getText().toString();

		SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy");

		String defaultDate = "";

		if (dobString.length() <= 0) {
			java.text.DateFormat df = android.text.format.DateFormat
					.getDateFormat(appContext);
			defaultDate = df.format(new Date());
		} else {
			defaultDate = dobString;
		}

		String dateToSetStr[] = defaultDate.split("/");

		int year = Integer.valueOf(dateToSetStr[2]);
		int cMonth = Integer.valueOf(dateToSetStr[1]);
		// the picker expects a zero-based month
		int month = cMonth - 1;
		int day = Integer.valueOf(dateToSetStr[0]);
		DatePickerDialog dialog = new DatePickerDialog(appContext, 0,
				new DateSetHandler(), year, month, day);

		Date maxDate = new Date();

		if (f.toString().length() > 0) {
			try {
				maxDate = f.parse(f.toString());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// The picker will not offer dates after maxDate, which starts as the current moment.
		dialog.getDatePicker().setMaxDate(maxDate.getTime());
		dialog.show();

	}

	/**
	 * Writes the chosen date back in the same day/month/year form performDate reads: 5 March 1990
	 * arrives as d=5, m=2 and becomes "05/03/1990".
	 */
	public class DateSetHandler implements DatePickerDialog.OnDateSetListener {

		public void onDateSet(DatePicker dp, int y, int m, int d) {

			m = m + 1;
			String date = String.valueOf(d);
			String month = String.valueOf(m);
			String year = String.valueOf(y);
			if (d < 10) {
				date = "0" + String.valueOf(d);
			}

			if (m < 10) {
				month = "0" + String.valueOf(m);
			}

			String dateToSetStr = date + "/" + month + "/" + year;

			dobField.setText(dateToSetStr);

		}
	}

	/**
	 * Posts the device ids and current mobileNo to the activation-code endpoint and returns
	 * activation_code, or null if the call, parse or key fails. The receiver reads the value
	 * through get(), not through onPostExecute.
	 */
	private final class ActivationCodeTask extends AsyncTask {

		String activationCode;

		JSONObject response = null;

		boolean hasFetched = false;

		/**
		 * A field initializer, so the form is built with mobileNo's value at the moment the task
		 * is created.
		 */
		RequestBody formBody = new FormBody.Builder()
				.add("app_id", String.valueOf(20001))
				.add("imei", DeviceInfo.getDeviceId(appContext))
				.add("serial_num", DeviceInfo.getDeviceSerial())
				.add("mob_num", mobileNo)
				.build();

		public ActivationCodeTask() {
		}

		protected String fetchActivationCode(String... params) {

			try {
				OkHttpClient client = new OkHttpClient();
				Request request = new Request.Builder()
						.url(ServiceConstants.fbaseUrl(ServiceConstants.ACME_SERVER, "get_act_code.php"))
						.post(formBody)
						.build();

				Response httpResponse = client.newCall(request).execute();
				String data = httpResponse.body().string();
				Log.v(TAG, "data received");

				if (!TextUtils.isEmpty(data)) {
					response = new JSONObject(data);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if (response != null) {
				try {
					activationCode = response.getString("activation_code");

				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}
			return activationCode;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return fetchActivationCode((String[]) params);
		}

		protected void handleResult(String result) {

		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((String) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	/**
	 * Sends the push token with the user and device ids, order details, registration type and
	 * activation code. On success the local customer table is replaced and the restore-history
	 * dialog follows.
	 */
	private final class RegIdUpdateTask extends AsyncTask {

		JSONObject response;

		String message;

		boolean registered = false;

		RequestBody formBody;

		public RegIdUpdateTask(int appId, String userId, int deviceId,
							   String regId) {
			formBody = new FormBody.Builder().add("app_id", String.valueOf(appId))
					.add("user_id", userId)
					.add("device_id", String.valueOf(deviceId))
					.add("reg_id", regId)
					.add("order_details", orderDetails.toString())
					.add("reg_type", String.valueOf(regType))
					.add("imei", DeviceInfo.getDeviceId(appContext))
					.add("serial_num", DeviceInfo.getDeviceSerial())
					.add("actual_activation_code", actualActivationCode)
					.build();
		}

		protected String postRegId(String... params) {

			try {
				OkHttpClient client = new OkHttpClient();
				Request request = new Request.Builder()
						.url(ServiceConstants.fbaseUrl(ServiceConstants.ACME_SERVER, "update_reg_id.php"))
						.post(formBody)
						.build();

				Response httpResponse = client.newCall(request).execute();
				String data = httpResponse.body().string();
				Log.v(TAG, "data" + " " + data);

				if (!TextUtils.isEmpty(data)) {
					response = new JSONObject(data);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if (response != null) {
				try {
					// Both success and conn_success must be 1; only then are the rows parsed and
					// the receiver removed so later broadcasts do not start another update.
					if (response.getInt("success") == 1
							&& response.getInt("conn_success") == 1) {
						JSONArray appCustDetails = response
								.getJSONArray("app_cust_details");
						Logger.log(TAG,
								"App cust details: "
										+ appCustDetails.toString());
						ContentValues[] cvs = parseCustomerDetails(appCustDetails);
						GcmUserDao dao = new GcmUserDao(appContext);
						// deleteAll before insertAll makes the server's list replace, not extend,
						// what is stored.
						dao.deleteAll();
						dao.insertAll(cvs);
						appContext.unregisterReceiver(registrationBroadcastReceiver);

						registered = true;
					}
					// Read whether or not the flags passed; if the key is missing the message
					// becomes the generic error, but registered keeps whatever was set above.
					message = response.getString("message");
				} catch (JSONException ex) {
					ex.printStackTrace();
					message = "Unexpected Error!";
				}
			} else {
				message = "Unexpected Error!";
			}
			return null;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return postRegId((String[]) params);
		}

		/**
		 * Runs on the main thread and closes the progress dialog left open by the activation step.
		 */
		protected void finishRegIdUpdate(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (registered) {
				showRestoreHistoryDialog();
			} else {
				Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			finishRegIdUpdate((String) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Posts IMEI, serial and version data; resultMessage stays null unless both flags are 1, and
	 * becomes the generic error on a JSON failure.
	 */
	private final class DeviceUpdateTask extends AsyncTask {

		JSONObject response = null;

		String resultMessage;

		RequestBody formBody;

		public DeviceUpdateTask(int appId, String imei, String serialNum,
								String versionCode, String versionName) {
			formBody = new FormBody.Builder().add("app_id", String.valueOf(appId))
					.add("imei", imei)
					.add("serial_num", serialNum)
					.add("version_code", versionCode)
					.add("version_name", versionName)
					.build();
		}

		protected String postDeviceUpdate(String... params) {

			try {
				OkHttpClient client = new OkHttpClient();
				Request request = new Request.Builder()
						.url(ServiceConstants.fbaseUrl(ServiceConstants.ACME_SERVER, "update_device.php"))
						.post(formBody)
						.build();

				Response httpResponse = client.newCall(request).execute();
				String data = httpResponse.body().string();
				Log.v(TAG, "data" + " " + data);

				if (!TextUtils.isEmpty(data)) {
					response = new JSONObject(data);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if (response != null) {
				try {
					if (response.getInt("success") == 1
							&& response.getInt("conn_success") == 1) {
						resultMessage = response.getString("msg");
					}
				} catch (JSONException ex) {
					ex.printStackTrace();
					resultMessage = "Unexpected Error!";
				}
			}
			return resultMessage;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return postDeviceUpdate((String[]) params);
		}

		protected void handleResult(String result) {
			super.onPostExecute(result);

		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((String) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	/**
	 * Reports a number the server treats as unverified, with the chosen category and the account
	 * email; resultStatus is "Success" only when both flags are 1.
	 */
	private final class UnverifiedUserTask extends AsyncTask {

		JSONObject response = null;

		String resultStatus;

		RequestBody formBody;

		public UnverifiedUserTask(int appId, String firstName, String lastName,
								  String mobileNo, String emailId, String userType, String devEMailId) {
			formBody = new FormBody.Builder().add("app_id", String.valueOf(appId))
					.add("mob_num", mobileNo)
					.add("email_id", emailId)
					.add("first_name", firstName)
					.add("last_name", lastName)
					.add("category", userType)
					.add("device_emailid", devEMailId)
					.build();
		}

		protected String postUnverifiedUser(String... params) {
			try {
				OkHttpClient client = new OkHttpClient();
				Request request = new Request.Builder()
						.url(ServiceConstants.fbaseUrl(ServiceConstants.ACME_SERVER, "insert_unverified_user.php"))
						.post(formBody)
						.build();

				Response httpResponse = client.newCall(request).execute();
				String data = httpResponse.body().string();
				Log.v(TAG, "data" + " " + data);

				if (!TextUtils.isEmpty(data)) {
					response = new JSONObject(data);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if (response != null) {
				try {
					if (response.getInt("success") == 1
							&& response.getInt("conn_success") == 1) {

						resultStatus = "Success";

					}
				} catch (JSONException ex) {
					ex.printStackTrace();
					resultStatus = "Unexpected Error!";
				}
			}
			return resultStatus;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return postUnverifiedUser((String[]) params);
		}

		protected void handleResult(String result) {

			super.onPostExecute(result);
			// Checks the field rather than the parameter; both carry the value postUnverifiedUser
			// returned.
			if ("Success".equals(resultStatus)) {
				if (isAccountantCall) {
					Toast.makeText(
							appContext,
							"Thank You for submitting your details. We will contact you soon.",
							Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((String) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	/**
	 * Shows a progress dialog, then on the background thread fetches offline messages with the
	 * "yes" flag, sets RESULT_OK and finishes; onPostExecute closes the dialog.
	 */
	private final class AcceptHistoryTask extends AsyncTask {

		protected String acceptHistory(String... params) {

			new MyFcmListenerService().fetchOfflineMessages("MESSAGE_HISTORY_YES", appContext);
			setResult(RESULT_OK);
			finish();
			return null;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return acceptHistory((String[]) params);
		}

		protected void dismissProgressDialog(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
		}

		@Override
		protected void onPostExecute(Object result) {
			dismissProgressDialog((String) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new Dialog(appContext,
					R.style.talmeroDialogStyle);

			progressDialog.setContentView(R.layout.progressbar_round);
			TalmeroTextView loading = (TalmeroTextView) progressDialog
					.findViewById(R.id.loading);

			loading.setText("Restoring previous messages... ");

			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
	}

	/**
	 * Same as the accept task with the "no" flag, but without any progress dialog.
	 */
	private final class DeclineHistoryTask extends AsyncTask {

		protected String declineHistory(String... params) {

			new MyFcmListenerService().fetchOfflineMessages("MESSAGE_HISTORY_NO", appContext);
			setResult(RESULT_OK);
			finish();
			return null;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return declineHistory((String[]) params);
		}

	}

	/**
	 * Shared by the tasks: RegistrationTask and AcceptHistoryTask create it, and the activation
	 * path leaves it open until the token update finishes or the receiver finds no token.
	 */
	Dialog progressDialog;

	/**
	 * Runs either step depending on isMobileStep; the reply fields it reads fill the activity's
	 * shared state for the later steps.
	 */
	private final class RegistrationTask extends AsyncTask {

		JSONObject response = null;

		String message, smsString;

		boolean orderExists = false, canRegister = false;

		RequestBody formBody;

		/**
		 * Activation-step form; it carries actualActivationCode from the mobile-step reply next to
		 * the typed code.
		 */
		public RegistrationTask(int appId, Bundle details) {
			String mobileNo = details.getString("mob_num");
			String activationCode = details.getString("activation_code");
			String emailId = details.getString("email_id");
			String firstName = details.getString("first_name");
			String lastName = details.getString("last_name");
			String imei = details.getString("imei");
			String serialNum = details.getString("serial_num");
			String dob = details.getString("dob");
			String gender = details.getString("gender");

			formBody = new FormBody.Builder().add("app_id", String.valueOf(appId))
					.add("mob_num", mobileNo)
					.add("activation_code", activationCode)
					.add("email_id", emailId)
					.add("first_name", firstName)
					.add("last_name", lastName)
					.add("imei", imei)
					.add("serial_num", serialNum)
					.add("dob", dob)
					.add("gender", gender)
					.add("actual_activation_code", actualActivationCode)
					.build();
		}

		/**
		 * Mobile-step form; null or empty device details become empty strings before being added.
		 */
		public RegistrationTask(int appId, String mobileNo, String imei,
								String serialNum, String versionCode, String versionName,
								Bundle deviceDetails) {

			String deviceModel = deviceDetails.getString("device_model");
			String osId = deviceDetails.getString("os_id");
			String osVersion = deviceDetails.getString("os_version");
			String deviceEMailId = deviceDetails.getString("device_emailid");
			String deviceMobileNo = deviceDetails.getString("device_mobileno");

			if (TextUtils.isEmpty(deviceModel)) {
				deviceModel = "";
			}

			if (TextUtils.isEmpty(osId)) {
				osId = "";
			}

			if (TextUtils.isEmpty(osVersion)) {
				osVersion = "";
			}

			if (TextUtils.isEmpty(deviceEMailId)) {
				deviceEMailId = "";
			}

			if (TextUtils.isEmpty(deviceMobileNo)) {
				deviceMobileNo = "";
			}

			formBody = new FormBody.Builder().add("app_id", String.valueOf(appId))
					.add("mob_num", mobileNo)
					.add("imei", imei)
					.add("serial_num", serialNum)
					.add("device_model", deviceModel)
					.add("os_id", osId)
					.add("os_version", osVersion)
					.add("device_emailid", deviceEMailId)
					.add("device_mobileno", deviceMobileNo)
					.add("version_code", versionCode)
					.add("version_name", versionName)
					.build();
		}

		protected String postRegistration(String... params) {

			// Chosen when the task runs, so a task created in the mobile step posts to the mobile
			// endpoint.
			String url = isMobileStep ? ServiceConstants.fbaseUrl(ServiceConstants.ACME_SERVER, "insert_user_mobile.php") : ServiceConstants.fbaseUrl(ServiceConstants.ACME_SERVER, "activate_user.php");

			try {
				OkHttpClient client = new OkHttpClient();
				Request request = new Request.Builder()
						.url(url)
						.post(formBody)
						.build();

				Response httpResponse = client.newCall(request).execute();
				String data = httpResponse.body().string();
				Log.v(TAG, "data received");

				if (!TextUtils.isEmpty(data)) {
					response = new JSONObject(data);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if (response != null) {
				try {
					// All five flags must be true; otherwise nothing is stored, and only the
					// message is read.
					if (response.getInt("success") == 1
							&& response.getInt("conn_success") == 1
							&& response.getBoolean("app_active")
							&& response.getBoolean("user_present_and_active")
							&& response.getBoolean("app_user_present_and_active")) {
						if (isMobileStep) {

							if (response.getBoolean("order_exists")) {

								smsString = response.getString("sms_string");
								Logger.log(TAG, "act code received");

								String userId;
								String deviceId;
								// The same dotted form as in the receiver: "123.45" stores user_id
								// "123" and device_id "45".
								String actCodeSplitArr[] = smsString.split("\\.");
								userId = actCodeSplitArr[0];
								deviceId = actCodeSplitArr[1];
								SharedPreferences settings = getSharedPreferences(
										RegisterActivity.class.getSimpleName(),
										Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = settings
										.edit();
								editor.putString("user_id", userId);
								editor.putString("device_id", deviceId);
								// commit writes synchronously, so the ids are on disk before the
								// receiver may read them.
								editor.commit();
								actualActivationCode = response
										.getString("sms_string");
								orderDetails = response
										.getJSONArray("order_details");
								boolean sameDevice = response
										.getBoolean("same_device");
								// Example: same_device true gives 2, false gives 3.
								regType = sameDevice ? 2 : 3;

								orderExists = true;

								separator = response.getString("separator");

								if (response.getBoolean("intercept_sms")) {
									smsSender = response.getString("sms_sender");
									smsConstContent = response.getString("sms_const_content");
									activationCodeLength = response.getInt("act_code_length");

									Logger.log(TAG, "Registering for SMS");
									if (hasTelephony) {
										interceptSms = true;
									}
								}

							}
						} else {
							canRegister = response.getBoolean("can_register");
						}
					}
					// Read for every parsed reply, whatever the flags; a missing key gives the
					// generic error text.
					message = response.getString("message");

				} catch (JSONException ex) {
					ex.printStackTrace();
					message = "Unexpected Error!";
				}
			} else {
				message = "Unexpected Connection Error! Please try again later.";
			}
			return null;
		}

		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		protected void handleRegistrationResult(String result) {
			super.onPostExecute(result);

			if (isMobileStep) {
				if (!message.equals("Mobile No. not verified")) {
					Toast.makeText(appContext, message, Toast.LENGTH_LONG)
							.show();
				} else {
					// An unverified number asks whether the user is an accountant or a client.
					accountantDialog = new ConfirmDialogFragment(appContext, "SELECT_CATEGORY", mobileNo);
					accountantDialog.show(getFragmentManager(), TAG);
				}
			}

			if (isMobileStep) {
				if (orderExists) {

					// Called while isMobileStep is still true, then flipped, so the next submit
					// takes the activation branch.
					setRegistrationStep(false);

					isMobileStep = false;
				}
				progressDialog.dismiss();
			} else {
				if (canRegister) {
					Log.v(TAG, "Can Register with GCM");

					if (isPlayServicesAvailable(appContext)) {

						PersonalDetails preference = new PersonalDetails(
								appContext);

						// Written before the broadcast because the receiver acts only when this
						// flag is "Y".
						preference.insertRegistered("Y");

						SharedPreferences regPref = getSharedPreferences(
								RegisterActivity.class.getSimpleName(),
								Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = regPref.edit();

						editor.putString("Isregistered", "Y");
						editor.commit();
						// Empty when no token has been stored yet; the receiver then takes its
						// branch that only closes the progress dialog.
						String token = getSharedPreferences(
								MyInstanceIDListenerService.class.getSimpleName(),
								Context.MODE_PRIVATE).getString(
								"fcm_token",
								"");

						Log.v(TAG, "fcm_token loaded");

						Intent onRegisteredIntent = new Intent(
								"registered.with.gcm");
						onRegisteredIntent.putExtra("reg_id", token);
						appContext.sendBroadcast(onRegisteredIntent);

					}
				} else {
					progressDialog.dismiss();
				}
			}

		}

		@Override
		protected Object doInBackground(Object... params) {
			return postRegistration((String[]) params);
		}

		@Override
		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		protected void onPostExecute(Object result) {
			handleRegistrationResult((String) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog cannot be cancelled by back or outside touch, so the user waits for the
			// reply; its text follows the current step.
			progressDialog = new Dialog(appContext,
					R.style.talmeroDialogStyle);

			progressDialog.setContentView(R.layout.progressbar_round);
			TalmeroTextView loading = (TalmeroTextView) progressDialog
					.findViewById(R.id.loading);

			if (isMobileStep) {
				loading.setText("Verifying Mobile No....");
			} else {
				loading.setText("Registering...");
			}

			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
	}
}
