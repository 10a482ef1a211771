/*
 * Robolectric tests that drive MainActivity the way the lobby page does, by sending JSON messages
 * with typeOfMessage through the "Android" interface on the lobby WebView, then idling the main
 * looper. Effects are read back from the last evaluated JavaScript, started intents, permission
 * requests, views and log lines. A local HttpServer serves SVG icons and the payment endpoint, and
 * waitFor polls for work finishing on other threads. Each test gets a freshly set-up activity from
 * start().
 */
package com.mivelio.www;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.drawable.PictureDrawable;
import android.location.*;
import android.net.Uri;
import android.provider.*;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import androidx.browser.customtabs.CustomTabsIntent;

import com.google.android.gms.wallet.PaymentsClient;
import com.mmid.MMiD;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private MainActivity activity;
  private WebView lobby;
  private HttpServer server;
  /**
   * Written on the server's thread and read by the test thread, hence volatile.
   */
  private volatile String received;

  @Before
  public void start() {
    // setup() runs the lifecycle through resume, so onCreate has already built the root and
    // started the lobby load.
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    lobby = (WebView) root().getChildAt(0);
  }

  @After
  public void stop() {
    if (server != null) server.stop(0);
  }

  private String serve(int status, String reply) throws IOException {
    // Port 0 lets the system pick a free port, which is read back when building the returned URL.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      received = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      // Passing the string length as the byte count holds because the replies used here are ASCII.
      exchange.sendResponseHeaders(status, reply.length());
      exchange.getResponseBody().write(reply.getBytes());
      exchange.close();
    });
    server.start();
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  private ViewGroup root() {
    // The content frame's first child is the FrameLayout that onCreate set as the content view.
    return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
  }

  private WebAppInterface bridge() {
    return (WebAppInterface) shadowOf(lobby).getJavascriptInterface("Android");
  }

  private void call(String type, String... fields) {
    // Builds a lenient object literal with unquoted keys and single quotes. For example,
    // call("setSkinUrl", "skinUrl:'x'") sends {typeOfMessage:'setSkinUrl',skinUrl:'x'}. Only
    // fields[0] is used, so several fields go in one comma-joined string.
    bridge().callToNative("{typeOfMessage:'" + type + "'" + (fields.length > 0 ? "," + fields[0] : "") + "}");
    ShadowLooper.idleMainLooper();
  }

  private JSONObject posted() throws Exception {
    String js = shadowOf(lobby).getLastEvaluatedJavascript();
    // Cuts off the "window.postMessage(" prefix and the ", '*')" suffix that sendResultToWeb wraps
    // around the JSON.
    return new JSONObject(js.substring("window.postMessage(".length(), js.length() - ", '*')".length()));
  }

  private Intent started() {
    // Each read consumes one started intent, in order, and null means none is left. Some tests
    // call it just to discard one intent.
    return shadowOf(activity).getNextStartedActivity();
  }

  private String requested() {
    return shadowOf(activity).getLastRequestedPermission().requestedPermissions[0];
  }

  private boolean logged(String tag, String message) {
    return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
  }

  private void waitFor(BooleanSupplier done) throws InterruptedException {
    // At most 500 rounds of 10 ms, about 5 seconds, idling the main looper each round so that
    // posted callbacks can run.
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
    }
    assertTrue(done.getAsBoolean());
  }

  private boolean route(String link) {
    // The proxy answers every method with the Uri, which covers getUrl, the only call routeLink
    // makes. The result is routeLink's own return value.
    return shadowOf(lobby).getWebViewClient().shouldOverrideUrlLoading(lobby, (WebResourceRequest) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(link)));
  }

  @Test
  public void startOpensLobbyHiddenUntilReady() {
    // The test build's lobby_url resource is the URL loaded when no skin URL is saved.
    assertEquals("https://lobby.example.com/", shadowOf(lobby).getLastLoadedUrl());
    assertTrue(lobby.getSettings().getJavaScriptEnabled() && lobby.getSettings().getDomStorageEnabled());
    assertEquals(View.INVISIBLE, lobby.getVisibility());
    call("lobby-ready");
    assertEquals(View.VISIBLE, lobby.getVisibility());
  }

  @Test
  public void bridgeBasics() {
    bridge().showToast("hi");
    assertEquals("hi", ShadowToast.getTextOfLatestToast());
    assertEquals("137", bridge().getCurrentAppVersion());
    assertTrue(bridge().isFeatureSupported("google-pay"));
    bridge().exitApp();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void skinUrlOpensOnNextStart() {
    call("setSkinUrl", "skinUrl:'https://skin.example.com/'");
    // Builds a new activity; SharedPreferences outlive the old one, so the saved skin URL is
    // loaded.
    start();
    assertEquals("https://skin.example.com/", shadowOf(lobby).getLastLoadedUrl());
  }

  @Test
  public void xpointAnswersError() throws Exception {
    call("xpointLogin", "euid:'e1'");
    assertEquals("xpointLoginResult error", posted().getString("typeOfMessage") + " " + posted().getString("status"));
  }

  @Test
  public void badMessageIsLoggedAndIgnored() {
    // The missing closing brace makes the JSON invalid, so nothing is posted back and exactly one
    // log line is written.
    bridge().callToNative("{typeOfMessage:'setSkinUrl'");
    assertNull(shadowOf(lobby).getLastEvaluatedJavascript());
    assertEquals(1, ShadowLog.getLogsForTag("callToNative: ").size());
  }

  @Test
  public void externalGameWithSvgExitButton() throws Exception {
    call("openExternalGame", "src:'https://game.example.com/',isAddExitButton:true,position:'bottom-left',"
        + "exitButtonSize:40,exitButtonMargin:10,exitButtonIcon:'" + serve(200, "<svg xmlns='http://www.w3.org/2000/svg'/>") + "'");
    // Child 0 is the lobby, so the new page is child 1, with its WebView first and the exit button
    // second.
    ViewGroup page = (ViewGroup) root().getChildAt(1);
    ImageView exit = (ImageView) page.getChildAt(1);
    assertEquals("https://game.example.com/", shadowOf((WebView) page.getChildAt(0)).getLastLoadedUrl());
    assertTrue(page.getChildAt(0).getKeepScreenOn());
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) exit.getLayoutParams();
    assertEquals(Gravity.BOTTOM | Gravity.LEFT, params.gravity);
    // 40 px for a 40 dp size means the test display has density 1.
    assertEquals(40, params.width);
    waitFor(() -> exit.getDrawable() instanceof PictureDrawable);
    // A successful SVG load leaves the button on a software layer.
    assertEquals(View.LAYER_TYPE_SOFTWARE, exit.getLayerType());
    exit.performClick();
    assertEquals(1, root().getChildCount());
  }

  @Test
  public void missingIconLeavesLayerOff() throws Exception {
    bridge().callToNative("{typeOfMessage:'openExternalPage',isAddExitButton:true,exitButtonSize:40,exitButtonIcon:'"
        + serve(404, "") + "'}"); // no idling: the failure can only arrive in waitFor
    ViewGroup page = (ViewGroup) root().getChildAt(1);
    assertFalse(page.getChildAt(0).getKeepScreenOn());
    // Forcing a software layer first makes the failure path's reset to LAYER_TYPE_NONE observable.
    page.getChildAt(1).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    waitFor(() -> page.getChildAt(1).getLayerType() == View.LAYER_TYPE_NONE);
  }

  @Test
  public void closingKeepsTheLobby() {
    call("openExternalPage", "src:'https://a.example.com/'");
    call("openExternalGame", "src:'https://b.example.com/'");
    bridge().closeLastWebview();
    call("closeExternalGame");
    // Three children minus two closes, one through the bridge method and one through a message,
    // leaves only the lobby.
    assertEquals(1, root().getChildCount());
    assertSame(lobby, root().getChildAt(0));
  }

  @Test
  public void linkRouting() {
    call("setPatternsToOpenInNativeBrowserApp", "regexPatterns:['/terms$']");
    call("setPatternsToOpenInNativeBrowserWebview", "regexPatterns:['/help']");
    call("setExcludedHostsForUniversalLink", "hosts:['shop.example.com']");
    // "/terms$" is a browser-app pattern, so the link goes to an outside app as ACTION_VIEW.
    assertTrue(route("https://lobby.example.com/terms"));
    assertEquals("https://lobby.example.com/terms", started().getDataString());
    assertTrue(route("https://lobby.example.com/help"));
    // The "/help" pattern opens a Custom Tab, whose intent carries EXTRA_SESSION.
    assertTrue(started().hasExtra(CustomTabsIntent.EXTRA_SESSION));
    assertTrue(route("bankid:///?autostarttoken=1"));
    assertEquals("bankid", started().getScheme());
    // The lobby host stays in the WebView, and shop.example.com is excluded from apps; both return
    // false and start nothing.
    assertFalse(route("https://lobby.example.com/games"));
    assertFalse(route("https://shop.example.com/"));
    assertNull(started());
    assertTrue(route("https://app.example.com/"));
    assertTrue((started().getFlags() & Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER) != 0);
    // From here on, an intent that no activity resolves throws, so openInApp catches the failure
    // and the WebView loads the link.
    shadowOf(activity.getApplication()).checkActivities(true);
    assertFalse(route("https://app.example.com/"));
  }

  @Test
  public void downloads() {
    call("downloadFile", "fileName:'a.txt',base64:'aGk='");
    assertEquals("File saved to Downloads/a.txt", ShadowToast.getTextOfLatestToast());
    DownloadManager downloads = activity.getSystemService(DownloadManager.class);
    // First a failed download, then a successful one. Only the successful one may launch the
    // installer.
    for (int status : new int[] {DownloadManager.STATUS_FAILED, DownloadManager.STATUS_SUCCESSFUL}) {
      call("downloadLatestApk", "src:'https://example.com/app.apk',skinname:'mivelio'");
      // Request ids count from zero here, so the newest request's id is the request count minus
      // one.
      long id = shadowOf(downloads).getRequestCount() - 1;
      assertTrue(shadowOf(shadowOf(downloads).getRequest(id)).getDestination().toString().endsWith("Download/mivelio.apk"));
      shadowOf(shadowOf(downloads).getRequest(id)).setStatus(status);
      activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
      ShadowLooper.idleMainLooper();
    }
    assertEquals("application/vnd.android.package-archive", started().getType());
    // Exactly one installer intent was started, which proves the failed download opened nothing.
    assertNull(started());
  }

  @Test
  public void location() throws Exception {
    call("getLocationCordinates");
    // Without the permission, the first call asks for it and still answers with an error.
    assertEquals(ACCESS_FINE_LOCATION, requested());
    assertEquals("error", posted().getString("status"));
    shadowOf(activity).grantPermissions(ACCESS_FINE_LOCATION);
    Location fix = new Location("gps");
    fix.setLatitude(59.5);
    shadowOf(activity.getSystemService(LocationManager.class)).setLastKnownLocation("gps", fix);
    call("getLocationCordinates");
    assertEquals(59.5, posted().getDouble("latitude"), 0);
    call("openSettingsAppLocation");
    assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().getAction());
  }

  @Test
  public void settingsAndNotifications() {
    call("settings");
    assertEquals("package:com.mivelio.www", started().getDataString());
    call("notifications");
    assertEquals(POST_NOTIFICATIONS, requested());
    // Drops the next started intent, left by the permission request, so the settings intent is
    // read after it.
    started();
    call("notifications-or-settings");
    // After one request, with no rationale to show, the combined message opens the notification
    // settings.
    assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started().getAction());
  }

  @Test
  public void touchIdLogin() throws Exception {
    String show = "showApplicationTouchIdScreenIfNeeded", labels = "touchIdMsgLabel:'Log in',TouchUsePassword:'Password'";
    call(show, labels);
    // No saved login means no prompt is shown.
    assertNull(ShadowBiometricPrompt.getCurrentPrompt());
    call("setUserLoginParams", "username:'ann',password:'pw'");
    call(show, labels);
    assertEquals("Log in", ShadowBiometricPrompt.getCurrentPrompt().getTitle());
    assertEquals("Password", ShadowBiometricPrompt.getCurrentPrompt().getNegativeButtonText());
    ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
    ShadowLooper.idleMainLooper();
    assertEquals("ann pw", posted().getString("username") + " " + posted().getString("password"));
  }

  /** A GSM deliver PDU from 1234 with a UCS-2 body, as the phone broadcasts it. */
  private void sms(String body) {
    ByteArrayOutputStream pdu = new ByteArrayOutputStream();
    // The last header byte is the body length in bytes at two per UTF-16 character, so "Code
    // 999999" gives 22.
    pdu.writeBytes(new byte[] {0, 4, 4, (byte) 0x81, 0x21, 0x43, 0, 8, 0x62, 0x21, 0x61, 1, 0, 0, 0, (byte) (body.length() * 2)});
    pdu.writeBytes(body.getBytes(StandardCharsets.UTF_16BE));
    activity.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
        .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp"));
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void otpListener() throws Exception {
    call("startOTPListener");
    assertEquals(RECEIVE_SMS, requested());
    // "112" has only three digits, so no code is sent.
    sms("No code here, call 112");
    assertNull(shadowOf(lobby).getLastEvaluatedJavascript());
    sms("Your code: 4821 (ref 123456789)");
    // The 9-digit ref cannot match, so 4821 is the only code found.
    assertEquals("4821", posted().getString("otp"));
    call("stopOTPListener");
    sms("Code 999999");
    // After stopping, the new SMS is ignored and the last posted code stays 4821.
    assertEquals("4821", posted().getString("otp"));
  }

  @Test
  public void appReviewAsksPlay() throws Exception {
    call("request-app-review", "skinNameFamily:'mivelio'");
    // The review flow fails asynchronously, and only its logged exception shows the outcome.
    waitFor(() -> ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(log -> log.msg.contains("PLAY_STORE_NOT_FOUND")));
  }

  @Test
  public void appsFlyerStartsOnlyWithDataConsent() {
    // Ads consent alone does not let initAppsFlyer start, though advertising ids stay enabled.
    call("sendConsentData", "hasConsentForAdsPersonalization:true");
    call("initAppsFlyers");
    assertFalse(logged("AppsFlyer", "start"));
    assertTrue(logged("AppsFlyer", "ad ids disabled: false"));
    // With data-usage consent stored, init starts AppsFlyer and Firebase collection turns on.
    call("sendConsentData", "hasConsentForDataUsage:true");
    call("initAppsFlyers");
    assertTrue(logged("AppsFlyer", "start"));
    assertTrue(logged("FirebaseAnalytics", "collection true"));
  }

  @Test
  public void eventsAndUserIds() {
    call("sendInAppEvent2", "eventName:'deposit',eventObject:{amount:5}");
    assertTrue(logged("AppsFlyer", "deposit {amount=5}"));
    call("changeAppboyUserID", "appBoyUserId:'u7'");
    // One user-id message is expected to reach Braze, Firebase and AppsFlyer.
    assertTrue(logged("Braze", "change user u7") && logged("FirebaseAnalytics", "user id u7"));
    assertTrue(logged("AppsFlyer", "customer user id u7"));
    call("logEventToFirebase", "event:'login',params:{method:'pw',n:2}");
    assertTrue(logged("FirebaseAnalytics", "login Bundle[{method=pw, n=2}]"));
  }

  @Test
  public void googlePay() throws Exception {
    String pay = "acceptedCardSchemes:['VISA'],GTH_transactionId:'t1',skinName:'mivelio',"
        + "serverApiUrl:'" + serve(200, "paid") + "'";
    call("AndroidPayNow", pay);
    // Before a test token is primed, loadPaymentData fails and an error is answered at once.
    assertEquals("error", posted().getString("status"));
    PaymentsClient.payNextWithTestToken("tok");
    call("AndroidPayNow", pay);
    // Success is posted only after the background thread's HTTP round trip, so the test polls for
    // it.
    waitFor(() -> shadowOf(lobby).getLastEvaluatedJavascript().contains("success"));
    assertEquals("paid", posted().getString("response"));
    // The body the server received carries the token, transaction id and skin name that
    // postPayment sent.
    JSONObject sent = new JSONObject(received);
    assertEquals("tok t1 mivelio", sent.get("paymentToken") + " " + sent.get("GTH_transactionId") + " " + sent.get("skinName"));
  }

  @Test
  public void mmidOutcomeReachesPage() throws Exception {
    call("MMiD");
    // The first sign-in fails and answers an error. The next one succeeds as the primed user.
    assertEquals("error", posted().getString("status"));
    MMiD.signInNextAs("id-1");
    call("MMiD");
    assertEquals("id-1", posted().getString("userId"));
  }
}
