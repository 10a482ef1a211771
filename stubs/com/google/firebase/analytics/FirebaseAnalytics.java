/*
 * Only logs, whereas Firebase Analytics sends events and keeps one instance.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/** Stand-in for Firebase Analytics (analytics): logs what the app asks. */
public final class FirebaseAnalytics {
  public static FirebaseAnalytics getInstance(Context context) { return new FirebaseAnalytics(); }

  public void setAnalyticsCollectionEnabled(boolean enabled) { Log.i("FirebaseAnalytics", "collection " + enabled); }

  public void setUserId(String id) { Log.i("FirebaseAnalytics", "user id " + id); }

  public void logEvent(String name, Bundle params) { Log.i("FirebaseAnalytics", name + " " + params); }
}
