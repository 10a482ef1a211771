/*
 * Only logs calls, whereas the AppsFlyer SDK sends them to its servers.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/** Stand-in for the AppsFlyer SDK (attribution): logs what the app asks. */
public class AppsFlyerLib {
  private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

  public static AppsFlyerLib getInstance() { return INSTANCE; }

  public AppsFlyerLib init(String devKey, Object conversionListener, Context context) {
    Log.i("AppsFlyer", "init " + devKey);
    return this;
  }

  public void start(Context context) { Log.i("AppsFlyer", "start"); }

  public void setDisableAdvertisingIdentifiers(boolean disable) { Log.i("AppsFlyer", "ad ids disabled: " + disable); }

  public void setCustomerUserId(String id) { Log.i("AppsFlyer", "customer user id " + id); }

  public void logEvent(Context context, String name, Map<String, Object> values) { Log.i("AppsFlyer", name + " " + values); }
}
