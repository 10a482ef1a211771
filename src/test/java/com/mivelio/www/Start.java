/*
 * Builds MainActivity under Robolectric and feeds each line of the file named by the calls
 * property to the lobby's Android JavaScript interface. After each line it runs the main looper,
 * then prints only the state that changed.
 */
package com.mivelio.www;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.*;
import android.webkit.WebView;

import java.nio.file.*;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Not a test: starts the app, makes the bridge calls of the file -Dcalls names and prints what the app did. */
@RunWith(RobolectricTestRunner.class)
public class Start {
  private final Map<String, String> seen = new HashMap<>();

  private void show(String what, Object value) {
    // seen.put returns the previous value, so a first value prints and a repeat is skipped; for
    // example, toast Hi prints once until another text replaces it.
    if (value != null && !value.toString().equals(seen.put(what, value.toString()))) System.out.println("  " + what + ": " + value);
  }

  @Test
  public void run() throws Exception {
    ShadowLog.stream = System.out;
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    WebView lobby = (WebView) root.getChildAt(0);
    List<String> calls = Files.readAllLines(Paths.get(System.getProperty("calls")));
    // The blank first entry prints the state right after startup, before any call.
    calls.add(0, "");
    for (String call : calls) {
      System.out.println("> " + call);
      if (!call.isBlank()) ((WebAppInterface) shadowOf(lobby).getJavascriptInterface("Android")).callToNative(call);
      // Thirty idles with 10 ms sleeps give posted and briefly delayed work about 300 ms to run.
      for (int i = 0; i < 30; i++, Thread.sleep(10)) ShadowLooper.idleMainLooper();
      for (int i = 0; i < root.getChildCount(); i++) {
        View page = root.getChildAt(i);
        // Child 0 is the lobby WebView itself, while later children hold their WebView as their
        // first child.
        show("web view " + i, shadowOf((WebView) (i == 0 ? page : ((ViewGroup) page).getChildAt(0))).getLastLoadedUrl());
      }
      show("web views open", root.getChildCount());
      show("lobby shown", lobby.getVisibility() == View.VISIBLE);
      show("posted to page", shadowOf(lobby).getLastEvaluatedJavascript());
      show("toast", ShadowToast.getTextOfLatestToast());
      if (ShadowBiometricPrompt.getCurrentPrompt() != null) show("prompt", ShadowBiometricPrompt.getCurrentPrompt().getTitle());
      for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
        System.out.println("  started: " + intent.toUri(0));
      }
    }
  }
}
