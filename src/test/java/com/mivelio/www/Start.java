package com.mivelio.www;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Not a test: starts the app under Robolectric, makes the bridge calls of the file -Dcalls names, prints what it did. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private final Map<Object, String> seen = new HashMap<>();

    private void show(Object what, String label, String value) {
        if (value != null && !value.equals(seen.put(what, value))) System.out.println("  " + label + value);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        WebView lobby = (WebView) root.getChildAt(0);
        List<String> calls = Files.readAllLines(Paths.get(System.getProperty("calls")));
        calls.add(0, "");
        for (String line : calls) {
            if (!line.isBlank()) {
                System.out.println("> " + line);
                ((WebAppInterface) shadowOf(lobby).getJavascriptInterface("Android")).callToNative(line);
            }
            for (int i = 0; i < 30; i++, Thread.sleep(10)) shadowOf(activity.getMainLooper()).idle();
            for (int i = 0; i < root.getChildCount(); i++) {
                View page = root.getChildAt(i);
                WebView webView = (WebView) (page instanceof WebView ? page : ((ViewGroup) page).getChildAt(0));
                show(webView, "web view " + i + " loaded: ", shadowOf(webView).getLastLoadedUrl());
            }
            show("pages", "web views open: ", "" + root.getChildCount());
            show("lobby", "lobby: ", lobby.getVisibility() == View.VISIBLE ? "shown" : "hidden");
            show("posted", "posted to page: ", shadowOf(lobby).getLastEvaluatedJavascript());
            show("toast", "toast: ", ShadowToast.getTextOfLatestToast());
            show("finish", "app: ", activity.isFinishing() ? "finished" : null);
            for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
                System.out.println("  started: " + intent.toUri(0));
            }
        }
    }
}
