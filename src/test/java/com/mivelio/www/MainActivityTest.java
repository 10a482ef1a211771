package com.mivelio.www;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.drawable.PictureDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.provider.Telephony;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.wallet.PaymentsClient;
import com.mmid.MMiD;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private WebView lobby;
    private HttpServer server;
    private String received;

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        lobby = (WebView) root().getChildAt(0);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] reply = (exchange.getRequestURI().getPath().equals("/icon.svg")
                    ? "<svg xmlns='http://www.w3.org/2000/svg' width='8' height='8'><rect width='8' height='8'/></svg>"
                    : "{\"paid\":true}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing.svg") ? 404 : 200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private FrameLayout root() {
        return (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private WebAppInterface bridge() {
        return (WebAppInterface) shadowOf(lobby).getJavascriptInterface("Android");
    }

    private void call(String message) {
        bridge().callToNative(message);
        shadowOf(activity.getMainLooper()).idle();
    }

    private JSONObject posted() throws Exception {
        String js = shadowOf(lobby).getLastEvaluatedJavascript();
        return new JSONObject(js.substring("window.postMessage(".length(), js.length() - ", '*')".length()));
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(activity.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private boolean route(WebView webView, String link) {
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, (WebResourceRequest)
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {WebResourceRequest.class},
                        (proxy, method, args) -> Uri.parse(link)));
    }

    @Test
    public void startOpensLobbyHiddenUntilReady() {
        assertEquals("https://lobby.example.com/", shadowOf(lobby).getLastLoadedUrl());
        assertTrue(lobby.getSettings().getJavaScriptEnabled() && lobby.getSettings().getDomStorageEnabled());
        assertEquals(View.INVISIBLE, lobby.getVisibility());
        call("{typeOfMessage:'lobby-ready'}");
        assertEquals(View.VISIBLE, lobby.getVisibility());
    }

    @Test
    public void bridgeBasics() {
        bridge().showToast("hi");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        assertEquals("137", bridge().getCurrentAppVersion());
        assertTrue(bridge().isFeatureSupported("google-pay"));
        assertFalse(bridge().isFeatureSupported("xpoint"));
        bridge().exitApp();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void skinUrlOpensOnNextStart() {
        call("{typeOfMessage:'setSkinUrl',skinUrl:'https://skin.example.com/'}");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("https://skin.example.com/", shadowOf((WebView) root().getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void xpointAnswersError() throws Exception {
        call("{typeOfMessage:'xpointLogin',euid:'e1'}");
        assertEquals("xpointLoginResult", posted().getString("typeOfMessage"));
        assertEquals("error", posted().getString("status"));
    }

    @Test
    public void badMessageIsLoggedAndIgnored() {
        call("not json");
        call("{typeOfMessage:'setSkinUrl'");
        assertNull(shadowOf(lobby).getLastEvaluatedJavascript());
        assertTrue(ShadowLog.getLogsForTag("callToNative: ").size() == 2);
    }
}
