// Stand-in for Firebase's FirebaseInstanceIdService: an Android Service told through
// onTokenRefresh that the install's token was issued; a run or test calls it in FCM's place.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

	public void onTokenRefresh() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
