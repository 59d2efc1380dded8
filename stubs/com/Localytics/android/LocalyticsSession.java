/*
 * Stand-in for the analytics service's session. It keeps the events tagged while the session is
 * open, and upload writes them to the log. Nothing leaves the machine.
 */
package com.Localytics.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocalyticsSession {
	private static final String TAG = "Localytics";
	private final String mAppKey;
	private final List<String> mEvents = new ArrayList<String>();
	private boolean mOpen = false;

	public LocalyticsSession(Context context, String appKey) {
		mAppKey = appKey;
	}

	public void open() {
		mOpen = true;
	}

	public void close() {
		mOpen = false;
	}

	public void tagEvent(String event) {
		tagEvent(event, null);
	}

	public void tagEvent(String event, Map<String, String> attributes) {
		if (mOpen) mEvents.add(attributes == null ? event : event + " " + attributes);
	}

	public void upload() {
		for (String event : mEvents) {
			Log.i(TAG, mAppKey + ": " + event);
		}
		mEvents.clear();
	}
}
