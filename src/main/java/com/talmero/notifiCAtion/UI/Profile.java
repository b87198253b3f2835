/*
 * Loads the user's profile from the app server, shows it in an editable form and sends edits back.
 * onCreate reads the stored mobile number and starts FetchProfileTask. When that task finishes,
 * onProfileLoaded calls buildForm, which sets the layout and looks up the views, so the input
 * fields stay unset until the fetch returns. Save, or the Next action on the email field, runs
 * submitProfile, which validates the input, starts UpdateProfileTask and writes PersonalDetails.
 * Both tasks post form fields with OkHttp on a background thread and share progressDialog, a
 * non-cancelable dialog shown before each request and dismissed after it.
 */
package com.talmero.notifiCAtion.UI;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talmero.notifiCAtion.AlertHelper;
import com.talmero.notifiCAtion.R;
import com.talmero.notifiCAtion.Services.TalmeroListTextView;
import com.talmero.notifiCAtion.Services.TalmeroTextView;
import com.talmero.notifiCAtion.Services.KeyboardUtils;
import com.talmero.notifiCAtion.Services.DeviceInfo;
import com.talmero.notifiCAtion.Services.NetworkUtils;
import com.talmero.notifiCAtion.Services.ServiceConstants;
import com.talmero.notifiCAtion.Services.Validator;
import com.talmero.notifiCAtion.adapter.TextRowAdapter;
import com.talmero.notifiCAtion.database.PersonalDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile screen. Loads the user's profile details from the server on start
 * and lets the user edit and save them.
 * 
 * First name, last name and a valid email-id are required to save.
 */
public class Profile extends AdnoteActivity implements
                    View.OnClickListener, TextView.OnEditorActionListener {

	public static String TAG = Profile.class.getSimpleName();
	public static int  errorColor = Color.parseColor("#DE1B1B");
	public static int  whiteColor = Color.parseColor("#FFFFFF");
	Context context;
	PersonalDetails personalDetails;

	ImageView noteIcon;
	EditText firstNameInput, lastNameInput, dobInput,
	         emailInput, mobileNoInput;
	Spinner genderSpinner;
	TextView messageView;
	ArrayList<String> genders;
	ArrayAdapter genderAdapter;
	Button registerButton;
	Dialog progressDialog;
	TalmeroListTextView termsView;

	LinearLayout adContainer;
	AdView adView;
	String imei;
	AlertHelper appSession = new AlertHelper();
	
	/**
	 * Filled from PersonalDetails in onCreate and sent as mob_num by both the fetch request and
	 * the update request.
	 */
	String mobileNumber = "";
	
	//User details
	String firstName = "";
	String lastName = "";
	String dob = "";
	String gender = "";
	String email = "";

    /** Rendering UI Element
     *     Register
     *     Update
     *
     */
	public void buildForm() {
		messageView = (TextView) findViewById(R.id.lblMessage);
		// Replaces the content view, so it must come before the findViewById lookups that follow.
		// buildForm is called from onProfileLoaded once the fetch completes.
		setContentView(R.layout.activity_register);

		adContainer = (LinearLayout) findViewById(R.id.ll_adMob);
		adView = (AdView) findViewById(R.id.adMob);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		headerTitle.setText("Profile");
		coBrandIcon.setVisibility(View.GONE);

		noteIcon = (ImageView) findViewById(R.id.iv_adnoteIcon);
		noteIcon.setVisibility(View.INVISIBLE);

		Typeface profileFont = Typeface.createFromAsset(context.getAssets(), "fonts/ButterUnsalted.ttf");
		mobileNoInput = (EditText) findViewById(R.id.et_mobileNo);
		firstNameInput = (EditText) findViewById(R.id.et_firstName);
		lastNameInput = (EditText) findViewById(R.id.et_lastName);
		dobInput = (EditText) findViewById(R.id.et_dob);
		emailInput = (EditText) findViewById(R.id.et_emailId);
		genderSpinner = (Spinner) findViewById(R.id.sp_gender);
		termsView = (TalmeroListTextView) findViewById(R.id.tv_termsCond);
		termsView.setVisibility(View.GONE);
		emailInput.setOnEditorActionListener(this);
		mobileNoInput.setVisibility(View.INVISIBLE);
		registerButton = (Button) findViewById(R.id.btnRegister);

		firstNameInput.setTypeface(profileFont);
		lastNameInput.setTypeface(profileFont);
		dobInput.setTypeface(profileFont);
		emailInput.setTypeface(profileFont);
		registerButton.setTypeface(profileFont);
		registerButton.setTextColor(whiteColor);

		// List positions matter: 0 is the placeholder, and 1 and 2 are the entries that
		// submitProfile maps to M and F and that onProfileLoaded selects from the server's code.
		genders = new ArrayList<String>();
		genders.add("Gender");
		genders.add("Male");
		genders.add("Female");

    // Genders
		genderAdapter = new TextRowAdapter(Profile.this, R.layout.gender_row,
				genders);
		genderAdapter.setDropDownViewResource(R.layout.gender_dropdown);
		genderSpinner.setAdapter(genderAdapter);
		// Tapping the date field opens the picker and the button submits the form; onClick routes
		// both by view id.
		dobInput.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		
		registerButton.setText("Save");
		// Add the required Android functionality to the Registration page to
		// achieve suitable result when soft-keyboard is open.
		KeyboardUtils.setAdjustResizeMode(Profile.this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// Save the details and call the API
	public void submitProfile() {
		// Every field is trimmed before checking, so input made only of spaces counts as empty.
		firstName = firstNameInput.getText().toString().trim();
		lastName  = lastNameInput.getText().toString().trim();
		dob = dobInput.getText().toString().trim();

		//Gender
		int genderPos = genderSpinner.getSelectedItemPosition();
		// The one-letter code onProfileLoaded reads back: "M", "F", or "" for the placeholder.
		gender = genderPos == 1 ? "M" : genderPos == 2 ? "F" : "";
		email = emailInput.getText().toString().trim();

    // Null Parameters
		if (firstName == null)  firstName = "";
		if (lastName == null)   lastName = "";
		if (dob == null) 	    dob = "";
		if (gender == null)     gender = "";
		if (email == null)    email = "";

		// Checks run in order and stop at the first failure, which shows a toast and moves focus
		// to that field; an invalid email is also cleared so the user retypes it.
		if (firstName.length() == 0) {
			Toast.makeText(context, "Please enter first name",
					Toast.LENGTH_SHORT).show();
			firstNameInput.requestFocus();
		} else if (lastName.length() == 0) {
			Toast.makeText(context, "Please enter last name",
					Toast.LENGTH_SHORT).show();
			lastNameInput.requestFocus();
		} else if (email.length() == 0) {
			Toast.makeText(context, "Please enter email-id",
					Toast.LENGTH_SHORT).show();
			emailInput.requestFocus();
		} else if (!Validator.isValidEmail(email)) {
			Toast.makeText(context, "Please enter valid email-id",
					Toast.LENGTH_SHORT).show();
			emailInput.setText("");
			emailInput.requestFocus();
		} else {
			/* registered user */
			if (firstName.trim().length() > 0) {
				if (NetworkUtils.isConnected(context)) {
					Bundle param = new Bundle();
					param.putString("email_id", email);
					param.putString("first_name", firstName);
					param.putString("last_name", lastName);
					param.putString("imei", DeviceInfo.getDeviceId(context));
					param.putString("serial_num", DeviceInfo.getDeviceSerial());
					param.putString("dob", dob);
					param.putString("gender", gender);
					param.putString("mob_num", mobileNumber);
					// Execution continues as soon as the task starts, so the local write below
					// happens before the server answers and whatever that answer is. The value
					// 20001 is the app_id sent with both requests.
					new UpdateProfileTask(20001,param).execute(new String[0]);
												
					// Date of birth is not part of this local write; only the names, email and
					// gender are stored.
					personalDetails.updatePersonalDetails(firstName,lastName, email, gender);
				} else {
					// When offline, nothing is sent and nothing is stored locally.
					Toast.makeText(Profile.this, "No Internet Connection!",
							Toast.LENGTH_SHORT).show();
				}

			} else { // not a valid user
				Toast.makeText(Profile.this, "Invalid details!",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	// On Create
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	  	// context must be set before the PersonalDetails helper and the fetch task are created,
	  	// since both use it.
	  	context = this;
  		imei= DeviceInfo.getDeviceId(context);
		personalDetails = new PersonalDetails(this.context);
		// This method sets no layout; buildForm does that once the fetch finishes.
		Bundle param = personalDetails.getMobileNumber();
		mobileNumber = param.getString("mob_num");
		Bundle fetchDetailsParam = new Bundle();
	    fetchDetailsParam.putString("imei", DeviceInfo.getDeviceId(context));
	    fetchDetailsParam.putString("serial_num", DeviceInfo.getDeviceSerial());
	    fetchDetailsParam.putString("mob_num", mobileNumber);
	    // The result is handled on the main thread by onProfileLoaded, which builds the form
	    // whether or not the fetch succeeded.
	    new FetchProfileTask(20001,fetchDetailsParam).execute(new String[0]);
	}

	// Date Setter
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void performDate(View view) {

		// The field's text must be empty or in dd/MM/yyyy form, because it is split on slashes and
		// each part is parsed as a number; any other text makes the indexing or the parse throw.
		TextView updatedTextView = (TextView) view;
		String initialDate = updatedTextView.getText().toString();

		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

		String initDate = null;
		// An empty field starts the picker at today's date, in the same dd/MM/yyyy form.
		if (initialDate.length() <= 0) {
			initDate = formatter.format(new Date());
		}

		String selectedDate = "";
		if (initialDate.length() > 0) {
			selectedDate = initialDate;
		} else {
			selectedDate = initDate;
		}
		// Example: 07/03/1990 splits into day 7, month 3 and year 1990, and the picker opens at
		// month index 2.
		String[] splitDate = selectedDate.split("/");
		int currentYear = Integer.valueOf(splitDate[2]);
		// DatePickerDialog months are zero-based
		int currentMonth = Integer.valueOf(splitDate[1]) - 1;
		int currentDay = Integer.valueOf(splitDate[0]);

		// DateSetListener writes the chosen date back into dobInput in the same dd/MM/yyyy form,
		// so the next opening starts from that date.
		DatePickerDialog datePickerDialog = new DatePickerDialog(context,0,new DateSetListener(),currentYear,currentMonth,currentDay);
		Date d = new Date();// new date
		if (formatter.toString().length() > 0) {
			try {
				d = formatter.parse(formatter.toString());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		datePickerDialog.getDatePicker().setMaxDate(d.getTime());
		datePickerDialog.show();
		
	}

	// Build the Date
	public class DateSetListener implements DatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// Converts the picker's zero-based month back to 1 to 12 and pads day and month to two
			// digits. For example, year 1990, month index 2 and day 7 give 07/03/1990, the form
			// that performDate parses.
			monthOfYear = monthOfYear + 1;
			String date = String.valueOf(dayOfMonth);
			String month = String.valueOf(monthOfYear);

			if (dayOfMonth < 10) {
				date = "0" + String.valueOf(dayOfMonth);
			}
			if (monthOfYear < 10) {
				month = "0" + String.valueOf(monthOfYear);
			}
			dobInput.setText(date + "/" + month + "/" + year);
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the Next action submits. Returning false leaves the keyboard's default handling of
		// the action in place.
		if (actionId == EditorInfo.IME_ACTION_NEXT) {
			submitProfile();
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// With the side drawer open, Back only closes it. Otherwise the screen finishes without
		// sending anything, because edits reach the server only through submitProfile.
		if(drawerLayout.isDrawerOpen(Gravity.LEFT)) {  
			drawerLayout.closeDrawer(slideDrawer);
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// The parent activity's click handling runs first; after that, this screen's own two views
		// are handled by id.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.et_dob:
			performDate(v);
			break;

		case R.id.btnRegister:
			submitProfile();
			break;
		default:
			break;
		}
	}

	// Fetch profile as API Call#1
	private final class FetchProfileTask extends AsyncTask {
		/**
		 * Written on the background thread by fetchProfile and read on the main thread by
		 * onProfileLoaded after the task completes.
		 */
		JSONObject response = null;
		RequestBody reqBody;
		boolean status = false;
		JSONObject userDetails;
		String message;
		public FetchProfileTask(int app_id, Bundle param) {
			String user_imei = param.getString("imei");
			String user_serial_num = param.getString("serial_num");
			String mob_num = param.getString("mob_num");
			// The form body is built once, in the constructor on the calling thread, from the
			// bundle the caller filled.
			this.reqBody = new FormBody.Builder().add("app_id",String.valueOf(app_id))
				.add("imei",user_imei).add("serial_num",user_serial_num)
				.add("mob_num",mob_num).build();
		}

		/**
		 * Returns null on every path; the outcome is carried in status, userDetails, response and
		 * message instead.
		 */
		protected String fetchProfile(String... urls) {
			OkHttpClient client = new OkHttpClient();
			try {
				Request request = new Request.Builder().url(ServiceConstants.fbaseUrl(ServiceConstants.APP_SERVER, "get_user_profile.php")).post(reqBody).build();
				// execute() blocks, which is why this runs from doInBackground. Any network, body
				// or JSON parse failure is caught and leaves response null.
				Response httpResponse = client.newCall(request).execute();
				String jsonData =httpResponse.body().string();
				if (!TextUtils.isEmpty(jsonData)) {
					response = new JSONObject(jsonData);
				}
			} catch (Exception e) {e.printStackTrace();}
			
			// status becomes true only when success and conn_success are both 1 and all three
			// boolean flags are true. A missing key throws and sets the generic message; a check
			// that simply fails leaves message unset for onProfileLoaded to fill from the
			// response.
			if (response != null) {
				try {
					if (response.getInt("success") == 1
							&& (response.getInt("conn_success") == 1)
							&& (response.getBoolean("app_active") == true)
							&& (response.getBoolean("device_exists") == true)
							&& (response.getBoolean("app_user_present_and_active") == true)) 
					{
						status = true;
						userDetails = response.getJSONObject("user_details");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					message = "Unexpected Error!";
				}
			} else {message = "Unexpected Error!";}
			return null;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return fetchProfile((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onProfileLoaded((String) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Back and outside touches cannot dismiss this dialog, so the screen stays blocked
			// until the result handler dismisses it.
			progressDialog = new Dialog(context, R.style.talmeroDialogStyle);
			progressDialog.setContentView(R.layout.progressbar_round);
			TalmeroTextView progressMessage = (TalmeroTextView) progressDialog.findViewById(R.id.loading);
			progressMessage.setText("Loading Profile Details...");
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		protected void onProfileLoaded(String result) {
			super.onPostExecute(result);
			// The form is built before the status check, so on failure the user still gets an
			// empty form to fill in.
			buildForm();
			if (status) {
				String dob = null, gender = null, first_name = null, last_name = null, email_id = null;
        try {
					// All five values are read before any view is touched, so a missing key leaves
					// the whole form empty and skips the local save.
					dob = userDetails.getString("dob");
					gender = userDetails.getString("gender");
					first_name = userDetails.getString("first_name");
					last_name = userDetails.getString("last_name");
					email_id = userDetails.getString("email_id");
					dobInput.setText(dob);
          // Gender codes M and F select positions 1 and 2; any other code selects the placeholder.
          if (gender != null) {
							if (gender.equals("M")) {
							    genderSpinner.setSelection(1);
							} else if (gender.equals("F")) {
							    genderSpinner.setSelection(2);
							} else {
							    genderSpinner.setSelection(0);
							}
					}
					firstNameInput.setText(first_name);
					lastNameInput.setText( last_name);
					emailInput.setText(email_id);
					// Save in personal details, only when every detail was read
					personalDetails.updatePersonalDetails(first_name, last_name,email_id, gender);
				} catch (JSONException e) {e.printStackTrace();}

			} else {
				// When a response was parsed, its own message replaces the generic one, if the
				// response has that key.
				if (response != null) {
					try {message = response.getString("message");} 
					catch (JSONException e) {e.printStackTrace();}
				}
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
			// Dismissed on both paths, which frees the screen for input.
			progressDialog.dismiss();
		}
	}

	// Update profile as API Call#2
	private final class UpdateProfileTask extends AsyncTask {
		JSONObject response = null;
		RequestBody reqBody;
		String message;
		public UpdateProfileTask(int app_id, Bundle param) {
			String email_id = param.getString("email_id");
			String user_first_name = param.getString("first_name");
			String user_last_name = param.getString("last_name");
			String user_imei = param.getString("imei");
			String user_serial_num = param.getString("serial_num"); 
			String user_dob = param.getString("dob");
			String user_gender = param.getString("gender");
			String mob_num = param.getString("mob_num");
			// Each bundle value becomes one form field of the same name, alongside the app_id
			// passed in.
			this.reqBody = new FormBody.Builder()
				.add("app_id",String.valueOf(app_id))
				.add("email_id",email_id)
				.add("first_name",user_first_name)
				.add("last_name",user_last_name)
				.add("imei",user_imei)
				.add("serial_num",user_serial_num)
				.add("dob",user_dob)
				.add("gender",user_gender)
				.add("mob_num",mob_num).build();
		}

		protected String sendUpdate(String... urls) {
			OkHttpClient client = new OkHttpClient();
			try {
				Request request = new Request.Builder().url(ServiceConstants.fbaseUrl(ServiceConstants.APP_SERVER, "update_user_profile.php")).post(reqBody).build();
				Response httpResponse = client.newCall(request).execute();
				String jsonData =httpResponse.body().string();
				if (!TextUtils.isEmpty(jsonData)) {response = new JSONObject(jsonData);}
			} catch (Exception e) {e.printStackTrace();}
			// Whatever the status flags hold, the toast shows the server's message field. The
			// generic text is used only when there is no response or the key is missing.
			if (response != null) {
				try {
					if (response.getInt("success") == 1
							&& (response.getInt("conn_success") == 1)
							&& (response.getBoolean("app_active") == true)
							&& (response.getBoolean("device_exists") == true)
							&& (response.getBoolean("app_user_present_and_active") == true)) 
					{}
					message = response.getString("message");
				}
				catch (JSONException e) {e.printStackTrace();message = "Unexpected Error!";}
			} 
			else {message = "Unexpected Error!";}
			return null;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return sendUpdate((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onUpdateResult((String) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reassigns the shared progressDialog field, so this dialog is the one onUpdateResult
			// dismisses.
			progressDialog = new Dialog(context, R.style.talmeroDialogStyle);
			progressDialog.setContentView(R.layout.progressbar_round);
			TalmeroTextView progressMessage = (TalmeroTextView) progressDialog.findViewById(R.id.loading);
			progressMessage.setText("Updating Profile...");
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
		
		protected void onUpdateResult(String result) {
			super.onPostExecute(result);
			// Runs on the main thread after sendUpdate, shows the server's message or the generic
			// error, and frees the screen.
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
		}
	}
}
