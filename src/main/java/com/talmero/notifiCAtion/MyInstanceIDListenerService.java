/*
 * Stores each refreshed Firebase instance-id token and announces it. onTokenRefresh saves the
 * token under "fcm_token" in preferences named after this class, and commits it before the
 * "registered.with.gcm" broadcast carries it as reg_id, so a receiver can read either.
 */
package com.talmero.notifiCAtion;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {
    Context appContext;
    @Override
    public void onTokenRefresh() {
        appContext = this.getApplicationContext();
        Log.v("MyInstanceIDLS", "in FirebaseInstanceIdService ");
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("MyInstanceIDLS", "Refreshed token: " + refreshedToken);

        SharedPreferences prefs = getSharedPreferences(MyInstanceIDListenerService.class.getSimpleName(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString( "fcm_token", refreshedToken );
        editor.commit();

        try {
            Intent intent = new Intent("registered.with.gcm");
            intent.putExtra("reg_id", refreshedToken);
            // Exceptions from sending are only logged; the token is already saved by this point.
            appContext.sendBroadcast(intent);
        }catch (Exception e) {
            e.printStackTrace();
        }

    }
}
