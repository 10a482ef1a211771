package com.mivelio.www;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;

/** Offers web links to an app installed for them, except on excluded hosts. */
public class UniversalLinkHandler {
  private final Set<String> excludedHosts = new CopyOnWriteArraySet<>();

  public void setExcludedHosts(JSONArray hosts) {
    excludedHosts.clear();
    for (int i = 0; i < hosts.length(); i++) excludedHosts.add(hosts.optString(i));
  }

  /** Returns true when an app other than a browser took the link. */
  public boolean openInApp(Activity activity, Uri uri) {
    if (excludedHosts.contains(uri.getHost())) return false;
    try {
      activity.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER));
      return true;
    } catch (ActivityNotFoundException e) {
      return false;
    }
  }
}
