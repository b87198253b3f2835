// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: an Android Service that
// receives pushes through onMessageReceived; a test or run plays FCM's part by calling it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
