/*
 * Builds one of four custom dialogs, chosen by dialogType, and hands its button, radio and submit
 * clicks to the host activity. The type and mobile number come from the constructor, or from the
 * arguments bundle when the system re-creates the fragment. onAttach then records the host and its
 * simple class name, which onCreateDialog reads to decide which texts and listeners to set. The
 * host must implement both DialogListener and View.OnClickListener. Cancelling reports the number
 * through RegisterActivity.sendUnverifiedUser, and onTouch tints the yes and no buttons as press
 * feedback.
 */
package com.talmero.notifiCAtion.Services;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TableRow;
import android.widget.TextView;

import com.talmero.notifiCAtion.R;
import com.talmero.notifiCAtion.RegisterActivity;

/**
 * ValidFragment is suppressed for the constructor that takes arguments; that constructor also
 * copies its values into the arguments bundle so a re-created instance can restore them in
 * onAttach.
 */
@SuppressLint({ "ValidFragment", "NewApi" })
public class ConfirmDialogFragment extends DialogFragment implements
		View.OnTouchListener, TextView.OnEditorActionListener {

	RegisterActivity registerActivity;

	Context context;

	// Host's simple class name, set in onAttach and empty before it; onCreateDialog sets texts and
	// listeners only when it is RegisterActivity or DisplayUsers.
	String activityName = "";

	// The host activity; onCreateDialog also casts it to View.OnClickListener for the buttons and
	// radios, so a host without that interface fails with ClassCastException when those listeners
	// are set.
	DialogListener listener;

	String TAG = "ConfirmDialog";
	String message = "";
	// SELECT_CATEGORY, Accountant and EXIT each pick their own layout; any other value, Client
	// included, gets the two-button not-verified layout.
	String dialogType = "";
	String extraValue = "";
	// Shown read-only in the accountant form and passed to sendUnverifiedUser when the dialog is
	// cancelled.
	String mobileNumber;

	Dialog dialog;

	TalmeroTextView titleView;
	TalmeroTextView bodyView;
	TalmeroTextView categoryTitleView;
	TalmeroTextView accountantTitleView;
	TalmeroTextView accountantBodyView;

	Button noButton;
	Button yesButton;
	Button submitButton;

	TableRow headerRow;
	TableRow categoryHeaderRow;
	TableRow accountantHeaderRow;

	RadioButton accountantRadio;
	RadioButton clientRadio;
	public EditText firstNameField;
	public EditText lastNameField;
	public EditText mobileField;
	public EditText emailField;

	// The system re-creates a showing dialog's fragment through this constructor, after a rotation
	// for one; onAttach then takes its values from the arguments and the attached activity as the
	// context.
	public ConfirmDialogFragment() {
	}

	// Setting context here makes onAttach skip the bundle restore, while the same values still go
	// into the arguments for a re-created fragment.
	public ConfirmDialogFragment(Context context, String dialogType,
			String mobileNumber) {
		this.context = context;
		this.dialogType = dialogType;
		this.mobileNumber = mobileNumber;
		Bundle arguments = new Bundle();
		arguments.putString("dialogType", dialogType);
		arguments.putString("mobileNumber", mobileNumber);
		setArguments(arguments);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Context is null only for an instance built through the empty constructor, so the type
		// and number are read back from the arguments saved by the other constructor.
		if (context == null) {
			context = activity;
			dialogType = getArguments().getString("dialogType");
			mobileNumber = getArguments().getString("mobileNumber");
		}

		try {
			// The cast and the class name are taken again on every attach, so a re-created
			// fragment picks up the new activity instance.
			listener = (DialogListener) activity;
			// The simple name, so a host in a subpackage such as UI.DisplayUsers matches too.
			activityName = activity.getClass().getSimpleName();

		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement NoticeDialogListener");
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {

		super.onCancel(dialog);

		Log.v(TAG, "On cancel confirm dialog");

		// Only Accountant and Client pass through as the category; any other type, such as EXIT or
		// SELECT_CATEGORY, is reported as an empty string.
		if ((dialogType.equals("Accountant")) || (dialogType.equals("Client")))
			;
		else
			dialogType = "";

		// Uses the RegisterActivity object created in onCreateDialog, so this relies on the dialog
		// having been built first.
		registerActivity.sendUnverifiedUser(context, mobileNumber, dialogType,
				"onCancel");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		registerActivity = new RegisterActivity();

		// Loaded once per dialog and set on the radios, edit fields and plain buttons; the
		// TalmeroTextView titles set the same font themselves.
		Typeface butterUnsalted = Typeface.createFromAsset(context.getAssets(),
				"fonts/ButterUnsalted.ttf");

		if (dialogType.equals("SELECT_CATEGORY")) {
			dialog = new Dialog(context, R.style.talmeroDialogStyle);
			dialog.setContentView(R.layout.category_dialog);
		} else if (dialogType.equals("Accountant")) {
			dialog = new Dialog(context, R.style.talmeroDialogStyle);
			dialog.setContentView(R.layout.accountant_dialog);
		} else if (dialogType.equals("EXIT")) {
			dialog = new Dialog(context, R.style.talmeroDialogStyle);
			dialog.setContentView(R.layout.exit_dialog);
		} else {
			// Overriding Dialog Style to use My custom theme
			dialog = new Dialog(context, R.style.talmeroDialogStyle);
			dialog.setContentView(R.layout.delete_dialog);
		}
		// Outside touches are ignored, but the back key can still cancel the dialog and reach
		// onCancel.
		dialog.setCanceledOnTouchOutside(false);

		// Each branch looks up only ids from the layout picked above, so the fields of the other
		// branches stay null.
		if (dialogType.equals("SELECT_CATEGORY")) {

			categoryHeaderRow = (TableRow) dialog
					.findViewById(R.id.tr_category_header);
			categoryTitleView = (TalmeroTextView) dialog
					.findViewById(R.id.tv_categoryTitle);

			accountantRadio = (RadioButton) dialog
					.findViewById(R.id.rb_accountant);
			clientRadio = (RadioButton) dialog.findViewById(R.id.rb_client);

			accountantRadio.setTypeface(butterUnsalted);
			clientRadio.setTypeface(butterUnsalted);

		} else if (dialogType.equals("Accountant")) {
			accountantHeaderRow = (TableRow) dialog
					.findViewById(R.id.tr_accountant_header);
			accountantTitleView = (TalmeroTextView) dialog
					.findViewById(R.id.tv_accTitle);
			accountantBodyView = (TalmeroTextView) dialog
					.findViewById(R.id.tv_accBody);

			firstNameField = (EditText) dialog
					.findViewById(R.id.tv_accFirstName);
			lastNameField = (EditText) dialog.findViewById(R.id.tv_accLastName);
			mobileField = (EditText) dialog.findViewById(R.id.tv_accMobile);
			emailField = (EditText) dialog.findViewById(R.id.tv_accEmail);

			submitButton = (Button) dialog.findViewById(R.id.bt_submit);

			firstNameField.setTypeface(butterUnsalted);
			lastNameField.setTypeface(butterUnsalted);
			mobileField.setTypeface(butterUnsalted);
			emailField.setTypeface(butterUnsalted);

			submitButton.setTypeface(butterUnsalted);

			emailField.setOnEditorActionListener(this);

		} else if (dialogType.equals("EXIT")) {

			headerRow = (TableRow) dialog.findViewById(R.id.tr_header);
			titleView = (TalmeroTextView) dialog.findViewById(R.id.tv_dialogTitle);

			noButton = (Button) dialog.findViewById(R.id.cb_no);
			yesButton = (Button) dialog.findViewById(R.id.cb_yes);

			noButton.setTypeface(butterUnsalted);
			yesButton.setTypeface(butterUnsalted);
		} else {

			bodyView = (TalmeroTextView) dialog.findViewById(R.id.tv_dialogBody);
			headerRow = (TableRow) dialog.findViewById(R.id.tr_header);
			titleView = (TalmeroTextView) dialog.findViewById(R.id.tv_dialogTitle);

			noButton = (Button) dialog.findViewById(R.id.cb_no);
			yesButton = (Button) dialog.findViewById(R.id.cb_yes);

			noButton.setTypeface(butterUnsalted);
			yesButton.setTypeface(butterUnsalted);
		}

		if (message == null)
			message = "";

		// Matched case-insensitively; for any other host the views keep their layout text and get
		// no listeners.
		if (activityName.equalsIgnoreCase("RegisterActivity")) {

			if (dialogType.equals("SELECT_CATEGORY")) {
				categoryTitleView.setText("Please Select Your Category");

				// Clicks go to the host's onClick, which receives the clicked view itself.
				accountantRadio.setOnClickListener((View.OnClickListener) listener);
				clientRadio.setOnClickListener((View.OnClickListener) listener);
			} else if (dialogType.equals("Accountant")) {
				accountantTitleView.setText("Oops, Mobile No. Not Verified!");
				accountantBodyView
						.setText("Looks like you have not yet signed up for notifiCAtion. Fill in the details below to request details about the sign-up procedure.\n");

				mobileField.setText(mobileNumber);
				mobileField.setEnabled(false);

				submitButton.setOnClickListener((View.OnClickListener) listener);

			} else if (dialogType.equals("EXIT")) {
				titleView.setText("Are you sure you want to Exit");
				noButton.setText("No");
				yesButton.setText("Yes");

				noButton.setOnClickListener((View.OnClickListener) listener);
				yesButton.setOnClickListener((View.OnClickListener) listener);

				// Touch tints the button; the click still reaches the host because onTouch returns
				// false.
				noButton.setOnTouchListener(this);
				yesButton.setOnTouchListener(this);

			} else {
				titleView.setText("Oops, Mobile No. Not Verified!");
				bodyView.setText("Looks like either your Accountant has not signed up for notifiCAtion \nor has not added you to notifiCAtion.\n");

				noButton.setText("Invite Accountant to sign up");
				yesButton.setText("Ask Accountant to add you");

				noButton.setOnClickListener((View.OnClickListener) listener);
				yesButton.setOnClickListener((View.OnClickListener) listener);

				noButton.setOnTouchListener(this);
				yesButton.setOnTouchListener(this);
			}
		} else if (activityName.equalsIgnoreCase("DisplayUsers")) {

			// These views exist only in the EXIT and default layouts, so DisplayUsers must open
			// the dialog with a type other than SELECT_CATEGORY or Accountant.
			titleView.setText("Are you sure you want to Exit");
			noButton.setText("No");
			yesButton.setText("Yes");

			noButton.setOnClickListener((View.OnClickListener) listener);
			yesButton.setOnClickListener((View.OnClickListener) listener);

			noButton.setOnTouchListener(this);
			yesButton.setOnTouchListener(this);
		}

		dialog.show();
		return dialog;
	}

	@Override
	public void onDetach() {

		super.onDetach();
		Log.v(TAG, "On detach confirm dialog");
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		if (activityName.equals("RegisterActivity")) {

		}
	}

	// Declares no methods; the host implements it to mark itself as this dialog's listener, and
	// clicks reach it through View.OnClickListener.
	public interface DialogListener {
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// submitButton is set only for the Accountant type, the only one that registers this
		// editor listener; returning false lets the default Done handling run too.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			submitButton.performClick();
		}
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// The tint is set on every touch event for the no or yes button, and nothing here resets
		// it.
		int listSelectionColor = getResources().getColor(R.color.list_selector);

		switch (v.getId()) {
		case R.id.cb_no:
			noButton.setBackgroundColor(listSelectionColor);
			break;
		case R.id.cb_yes:
			yesButton.setBackgroundColor(listSelectionColor);
			break;
		}

		return false;
	}

}
