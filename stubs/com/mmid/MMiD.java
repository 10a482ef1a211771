package com.mmid;

import android.content.Context;
import android.util.Log;

/** Stand-in for the MMiD identity sign-in: answers not signed in, unless a test signed the next one in. */
public final class MMiD {
  private static String testUserId;

  public interface Callback {
    void onResult(boolean signedIn, String userId);
  }

  public static void signInNextAs(String userId) { testUserId = userId; }

  public static void signIn(Context context, Callback callback) {
    Log.i("MMiD", "sign-in asked");
    String userId = testUserId;
    testUserId = null;
    callback.onResult(userId != null, userId);
  }
}
