/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId of Firebase (firebase-iid): that
 * library is published only on Google's Maven repository, which this build cannot reach, and the
 * class was removed from later Firebase releases. Only the members the app calls are here. The
 * token is a random UUID made once and held for the life of the process; no push service is
 * contacted.
 */
package com.google.firebase.iid;

import java.util.UUID;

/**
 * Returns one shared instance whose token is a random UUID made per process, not a Firebase-issued
 * token.
 */
public class FirebaseInstanceId {

	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
	private static final String TOKEN = UUID.randomUUID().toString();

	private FirebaseInstanceId() {
	}

	public static FirebaseInstanceId getInstance() {
		return INSTANCE;
	}

	public String getToken() {
		return TOKEN;
	}
}
