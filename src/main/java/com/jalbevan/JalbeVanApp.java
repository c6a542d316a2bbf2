package com.jalbevan;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.millennialmedia.android.MMSDK;

public class JalbeVanApp extends Application {
	Tracker mTracker = null;

	@Override
	public void onCreate() {
		super.onCreate();

		// One tracker per process, built from the analytics XML. getTracker returns null until
		// onCreate has run.
		mTracker = GoogleAnalytics.getInstance(getBaseContext()).newTracker(R.xml.analytics);

		// Initialize the Millennial Media ad SDK
		MMSDK.initialize(this);

		// Force AsyncTask to be loaded here, on the main thread
		try {
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
		}
	}

	public Tracker getTracker() {
		return mTracker;
	}
}
