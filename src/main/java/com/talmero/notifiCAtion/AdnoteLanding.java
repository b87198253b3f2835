/*
 * Entry activity that hands any push message carried in its launch extras to MyFcmListenerService,
 * then opens DisplayUsers and finishes at once. A fade-in and fade-out pair is loaded and chained:
 * the end of the fade-in starts the fade-out, whose end hides the landing layout.
 */
package com.talmero.notifiCAtion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.talmero.notifiCAtion.Services.Logger;
import com.talmero.notifiCAtion.UI.DisplayUsers;

import org.json.JSONObject;

public class AdnoteLanding extends Activity {
	Context context;
	LinearLayout landingLayout;
	Animation fadeInAnimation, fadeOutAnimation;
	String className = getClass().getSimpleName();

	/**
	 * Set while a push payload from the launch extras is handled and left true after success;
	 * reset to false on failure.
	 */
	public static boolean messageReceived = false;

	/**
	 * Reads "msg" as a JSON string that must hold "reg_id_from"; msg_id and server_msg_time go
	 * through String.valueOf, so a missing one becomes the text "null". Without a msg extra
	 * nothing happens.
	 */
	public void handleFcmMessage(Context context) {
		if (getIntent().getExtras() != null) {

			Bundle bundle = getIntent().getExtras();
			String msg = bundle.getString("msg");
			String msgId = String.valueOf(bundle.get("msg_id"));
			String serverMsgTime = String.valueOf(bundle.get("server_msg_time"));

			JSONObject jo_message = new JSONObject();
			if (msg != null) {
				try {
					messageReceived = true;

					jo_message = new JSONObject(msg);
					String regIdFrom = jo_message.getString("reg_id_from");

					new MyFcmListenerService().receiveMessage(jo_message, regIdFrom, context, msgId, serverMsgTime, "", "");
					Log.v("", "jo_message FCM message : " + jo_message);

				} catch (Exception e) {
					// A payload that fails leaves no flag behind to swallow the next push.
					messageReceived = false;
					e.printStackTrace();
				}
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.adnote_landing);
		landingLayout = (LinearLayout) findViewById(R.id.ll_adnoteLanding);
		fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fadein);
		fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fadeout);
		fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				try {
					long delay = 0;
					SystemClock.sleep(delay);
					landingLayout.startAnimation(fadeOutAnimation);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				landingLayout.setVisibility(View.GONE);
				Logger.log(className, "IN anim_out");
			}
		});

		// The message is handled before the next screen starts, and finish removes this activity
		// from the back stack.
		handleFcmMessage(context);

		Intent intent = new Intent(context, DisplayUsers.class);
		startActivity(intent);
		finish();
	}
}
