// Stand-in for Firebase's FirebaseInstanceId: the install's push token, issued once (random)
// and then kept for the life of the process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

	private static String token;

	private FirebaseInstanceId() {
	}

	public static FirebaseInstanceId getInstance() {
		return INSTANCE;
	}

	/**
	 * The library's getToken may return null until a token is available; this stub makes one on
	 * the first call and never returns null.
	 */
	public synchronized String getToken() {
		if (token == null) {
			token = "fcm-" + UUID.randomUUID();
		}
		return token;
	}
}
