// Stand-in for Firebase Crashlytics (a crash-reporting service of Google's servers, which this host
// cannot reach): it keeps the custom keys of the session and sends nothing.
package com.google.firebase.crashlytics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseCrashlytics {
	private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
	private final Map<String, String> chaves = new ConcurrentHashMap<>();

	public static FirebaseCrashlytics getInstance() {
		return INSTANCE;
	}

	public void setCustomKey(String key, String value) {
		if (key != null) {
			chaves.put(key, value == null ? "" : value);
		}
	}
}
