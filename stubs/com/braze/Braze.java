package com.braze;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Braze SDK (marketing): logs what the app asks. */
public class Braze {
  public static Braze getInstance(Context context) { return new Braze(); }

  public void changeUser(String userId) { Log.i("Braze", "change user " + userId); }
}
