package com.talmero.notifiCAtion;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertHelper
{
	// Share Content
	static String shareTitle = "Share mAccounts via";
	static String shareMessage = " Hey! I am using mAccounts now. It's a great mobile accounting app for Android. I am managing my Accounts & Inventory on it and I am sure you too are going to love it.  Download mAccounts from ";


	/**
	 * Any non-null canCancel, even false, adds an OK button. A null canCancel shows the dialog
	 * with no button at all.
	 */
	public void showAlert(Context context, String title, String message,Boolean canCancel) {
		// Build an alert that has title, message and, if requested, an OK button
		AlertDialog alert = new AlertDialog.Builder(context).create();
		alert.setTitle(title);
		alert.setMessage(message);
		if(canCancel!=null)
		{
			// The click handler is empty; pressing the button only closes the dialog.
			alert.setButton("OK",new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog,int which){
					// Do nothing on 'ok' click
				}});
		}
		alert.show();
	}

}
