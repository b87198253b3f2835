package com.talmero.notifiCAtion;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.talmero.notifiCAtion.Services.TalmeroTextView;

@SuppressLint({"ValidFragment", "NewApi"})
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ConfirmDialogFragment extends DialogFragment implements View.OnTouchListener {

	String tag = "ConfirmDialog";
	String activityName = "";

	// actionName to be used to track the object
	String action;

	// To inform activity on call back

	// Use this instance of the interface to deliver action events
	DialogActionListener listener;
	
	// Any message
	String message = "";
	
	Context context;
	
	public interface DialogActionListener {
	}

	// The system re-creates a showing dialog's fragment through this constructor, after a rotation
	// for one; onAttach then takes the action from the arguments and the attached activity as the
	// context.
	public ConfirmDialogFragment() {
	}

	// The context passed here, not the attached activity, is used to build the dialog and to load
	// the font.
	public ConfirmDialogFragment(Context context, String action) {
		this.context = context;
		this.action = action;
		Bundle arguments = new Bundle();
		arguments.putString("action", action);
		setArguments(arguments);
	}

	// App UI
	Button shareButton, rateButton;
	TalmeroTextView titleView, bodyView;
	Dialog dialog;
	
	// Font
	Typeface font;
	
	// The host must implement DialogActionListener, or attaching throws ClassCastException.
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (context == null) {
			context = activity;
			action = getArguments().getString("action");
		}
		// Verify that the host activity implements the callback interface
		try {
			listener = (DialogActionListener) activity;
			activityName = activity.getLocalClassName();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		font = Typeface.createFromAsset(context.getAssets(), "fonts/ButterUnsalted.ttf");
		
		// Build the dialog with the custom style and layout
		dialog = new Dialog(context,R.style.talmeroDialogStyle);
		dialog.setContentView(R.layout.share_dialog);
		
		// Find UIs
		titleView = (TalmeroTextView)dialog.findViewById(R.id.tv_dialogTitle);
		bodyView = (TalmeroTextView)dialog.findViewById(R.id.tv_dialogBody);
		shareButton = (Button)dialog.findViewById(R.id.cb_share);
		rateButton = (Button)dialog.findViewById(R.id.cb_rate);
		shareButton.setTypeface(font);
		rateButton.setTypeface(font);
		
		// action must be non-null because equals is called on it. Any other value leaves the
		// layout's own texts in place.
		if(action.equals("SHARE")){
			titleView.setText("Like notifiCAtion");
			bodyView.setText("Please spare a moment to spread the word about notifiCAtion");
			shareButton.setText("Share");
			rateButton.setText("Rate");
		} else if (action.equals("EXIT")) {
			titleView.setText("Exit");
			bodyView.setText("Are you sure you want to exit?");
			shareButton.setText("Yes");
			rateButton.setText("No");
		}
				
		// Add action button
		shareButton.setOnClickListener((View.OnClickListener)listener);
		rateButton.setOnClickListener((View.OnClickListener)listener);

		// On Touch
		shareButton.setOnTouchListener(this);
		rateButton.setOnTouchListener(this);
		
		dialog.show();
		if (message == null) {
			message = "";
		}

		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
	
	// Touching either button makes its background transparent. Returning false leaves the event
	// unconsumed, so the click listener still fires.
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Transparency
	    int transparentColor = getResources().getColor(R.color.transperent);
	    
		switch (v.getId()) {
		case R.id.cb_share:{
			shareButton.setBackgroundColor(transparentColor);
			return false;
		}
	    case R.id.cb_rate:{
	    	rateButton.setBackgroundColor(transparentColor);
	    	return false;
	    }
		}
		return false;
	}
}
