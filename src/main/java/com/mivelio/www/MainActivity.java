/*
 * Hosts a web lobby in a WebView and gives it native features through public methods, which are
 * reached from the "Android" JavaScript interface added to every WebView. The lobby is always the
 * first child of a FrameLayout root. Each further page is stacked on top as its own FrameLayout,
 * with its WebView at index 0. Results go back to the lobby only through sendResultToWeb, which
 * adds typeOfMessage and posts the JSON with window.postMessage on the UI thread. Skin URL,
 * consent flags and saved login are kept in the "settings" SharedPreferences, so they outlive the
 * activity.
 */
package com.mivelio.www;

import android.Manifest;
import android.app.DownloadManager;
import android.content.*;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricPrompt;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Telephony;
import android.util.Log;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import androidx.appcompat.app.AppCompatActivity;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.wallet.*;
import com.google.android.play.core.review.ReviewManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import org.json.*;

public class MainActivity extends AppCompatActivity {
  private static final String TAG = "MainActivity";
  /**
   * Finds a run of 4 to 8 digits with no digit on either side. In "Your code: 4821 (ref
   * 123456789)" it finds 4821, while the 9-digit run and the 3 digits of "call 112" never match.
   */
  private static final Pattern OTP_CODE = Pattern.compile("(?<!\\d)\\d{4,8}(?!\\d)");
  /**
   * Set in onCreate, so it always points at the most recently created activity.
   */
  public static MainActivity instance;
  /**
   * Copy-on-write lists, so routeLink can iterate them while they are being replaced without a
   * concurrent-modification failure. This list sends matching links to a Custom Tab, and the next
   * list sends them to an outside app.
   */
  public final List<Pattern> nativeWebviewPatterns = new CopyOnWriteArrayList<>();
  public final List<Pattern> nativeBrowserAppPatterns = new CopyOnWriteArrayList<>();
  public final UniversalLinkHandler universalLinkHandler = new UniversalLinkHandler();
  public FirebaseAnalytics analytics;
  private SharedPreferences prefs;
  private WebAppInterface bridge;
  private FrameLayout root;
  private WebView lobby;
  /**
   * Links to this host always stay in the WebView and are never offered to other apps.
   */
  private String lobbyHost;
  private BroadcastReceiver otpReceiver;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    instance = this;
    prefs = getSharedPreferences("settings", MODE_PRIVATE);
    analytics = FirebaseAnalytics.getInstance(this);
    bridge = new WebAppInterface(this);
    root = new FrameLayout(this);
    setContentView(root);
    // A skin URL saved by setSkinUrl only takes effect here, on the next start. An empty value
    // falls back to the built-in lobby URL.
    String url = prefs.getString("skinUrl", "");
    if (url.isEmpty()) {
      url = getString(R.string.lobby_url);
    }
    lobbyHost = Uri.parse(url).getHost();
    lobby = newWebView();
    // The lobby stays hidden until the page calls onLobbyReady. It is added before loading so that
    // it is root's child 0, which closeLastWebview relies on.
    lobby.setVisibility(View.INVISIBLE);
    root.addView(lobby);
    lobby.loadUrl(url);
  }

  private WebView newWebView() {
    WebView webView = new WebView(this);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setDomStorageEnabled(true);
    // Every WebView shares one bridge, so pages opened with openExternalPage can call native
    // features too.
    webView.addJavascriptInterface(bridge, "Android");
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning true stops the WebView from loading the link. Returning false lets it load
        // normally.
        return routeLink(request.getUrl());
      }
    });
    return webView;
  }

  /** Returns false to let the WebView load the link itself. */
  boolean routeLink(Uri uri) {
    String url = uri.toString();
    // Order matters. Browser-app patterns win over Custom Tab patterns, and both are checked
    // before any scheme test. A non-web scheme such as "bankid:" is then handed to the system, and
    // the WebView never loads it.
    if (anyFinds(nativeBrowserAppPatterns, url)) {
      openView(uri);
    } else if (anyFinds(nativeWebviewPatterns, url)) {
      openInNativeBrowserContext(url);
    } else if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
      // Short-circuit: a lobby-host link returns false without consulting the handler. Any other
      // web link returns true only if an app took it, so an excluded host or a missing app lets
      // the WebView load the link.
      return !Objects.equals(lobbyHost, uri.getHost()) && universalLinkHandler.openInApp(this, uri);
    } else {
      openView(uri);
    }
    return true;
  }

  private static boolean anyFinds(List<Pattern> patterns, String url) {
    for (Pattern pattern : patterns) {
      if (pattern.matcher(url).find()) return true;
    }
    return false;
  }

  private void openView(Uri uri) {
    try {
      startActivity(new Intent(Intent.ACTION_VIEW, uri));
    } catch (ActivityNotFoundException e) {
      Log.w(TAG, "No app opens " + uri);
    }
  }

  public void sendResultToWeb(String messageType, JSONObject json) {
    try {
      // Writes into the caller's object, so the passed JSON gains the typeOfMessage key.
      json.put("typeOfMessage", messageType);
    } catch (JSONException e) {
      Log.e(TAG, "Result not sent: " + e);
      return;
    }
    // evaluateJavascript has to run on the WebView's thread, and callers such as postPayment run
    // on a background thread. The JSON text is inserted as a JavaScript object literal.
    runOnUiThread(() -> lobby.evaluateJavascript("window.postMessage(" + json + ", '*')", null));
  }

  /** Answers status success with the keys and values, or status error with the error. */
  private void answer(String messageType, String error, Object... keysAndValues) {
    Map<String, Object> result = new HashMap<>();
    result.put("status", error == null ? "success" : "error");
    if (error != null) result.put("errorMessage", error);
    // Arguments alternate key then value, so the array must have an even length. For example,
    // ("latitude", 59.5) becomes latitude: 59.5.
    for (int i = 0; i < keysAndValues.length; i += 2) {
      result.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    sendResultToWeb(messageType, new JSONObject(result));
  }

  public void onLobbyReady() {
    runOnUiThread(() -> lobby.setVisibility(View.VISIBLE));
  }

  public void setSkinUrl(String skinUrl) {
    prefs.edit().putString("skinUrl", skinUrl).apply();
  }

  public void openExternalPage(String src, boolean isAddExitButton, boolean isExternalGame, String position,
                double margin, double size, String icon) {
    runOnUiThread(() -> {
      FrameLayout page = new FrameLayout(this);
      WebView webView = newWebView();
      webView.setKeepScreenOn(isExternalGame);
      page.addView(webView);
      if (isAddExitButton) {
        ImageView exitButton = new ImageView(this);
        float density = getResources().getDisplayMetrics().density;
        // Sizes arrive in dp and are scaled by screen density: 40 dp at density 2 gives 80 px.
        int sizePx = (int) (size * density);
        int marginPx = (int) (margin * density);
        // Only the position's start and end are read. "bottom-left" gives BOTTOM|LEFT, and any
        // other start or end falls back to TOP or RIGHT.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(sizePx, sizePx,
            (position.startsWith("bottom") ? Gravity.BOTTOM : Gravity.TOP)
                | (position.endsWith("left") ? Gravity.LEFT : Gravity.RIGHT));
        params.setMargins(marginPx, marginPx, marginPx, marginPx);
        // The WebView is added first and the button second, so closePage can find the WebView at
        // index 0.
        exitButton.setOnClickListener(v -> closePage(page));
        page.addView(exitButton, params);
        // Asking for a PictureDrawable routes the icon through the SVG decoder and transcoder that
        // the app's Glide module registers. The load finishes asynchronously, after the page is
        // already shown.
        com.bumptech.glide.Glide.with(this).as(android.graphics.drawable.PictureDrawable.class)
            .listener(new HardwareLayerListener()).load(Uri.parse(icon)).into(exitButton);
      }
      root.addView(page);
      webView.loadUrl(src);
    });
  }

  private void closePage(View page) {
    // The page leaves the layout before its WebView is destroyed, and the destroyed view is never
    // reused.
    root.removeView(page);
    ((WebView) ((ViewGroup) page).getChildAt(0)).destroy();
  }

  public void closeLastWebview() {
    runOnUiThread(() -> {
      // With only the lobby left (one child), nothing is closed, so the lobby can never be removed
      // this way.
      if (root.getChildCount() > 1) closePage(root.getChildAt(root.getChildCount() - 1));
    });
  }

  public void openInNativeBrowserContext(String src) {
    new androidx.browser.customtabs.CustomTabsIntent.Builder().build().launchUrl(this, Uri.parse(src));
  }

  public void downloadLatestApk(String src, String skinname) {
    DownloadManager downloads = getSystemService(DownloadManager.class);
    long id = downloads.enqueue(new DownloadManager.Request(Uri.parse(src))
        .setDestinationInExternalPublicDir(android.os.Environment.DIRECTORY_DOWNLOADS, skinname + ".apk"));
    // A new receiver is registered for each download and waits for that download's own completion.
    registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // The completion broadcast fires for every download in the system, so only the id enqueued
        // above is acted on.
        if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) return;
        // Unregisters on its own id before checking the outcome, so a failed download also ends
        // the listening.
        unregisterReceiver(this);
        Uri apk = downloads.getUriForDownloadedFile(id);
        // DownloadManager gives no URI for a download that did not succeed, so a failed download
        // opens no installer.
        if (apk == null) return;
        startActivity(new Intent(Intent.ACTION_VIEW)
            .setDataAndType(apk, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK));
      }
    }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), RECEIVER_EXPORTED);
  }

  private void askPermission(String permission) {
    // Only asks when the permission is missing. The request is not awaited, and callers carry on
    // at once.
    if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
      requestPermissions(new String[] {permission}, 1);
    }
  }

  public void requestLocationPermission() {
    askPermission(Manifest.permission.ACCESS_FINE_LOCATION);
  }

  public void sendLocationCoordinates() {
    LocationManager locations = getSystemService(LocationManager.class);
    android.location.Location last = null;
    if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
      // Keeps the first non-null last known fix among the enabled providers. The loop still visits
      // the rest, but never overwrites that fix.
      for (String provider : locations.getProviders(true)) if (last == null) last = locations.getLastKnownLocation(provider);
    }
    if (last == null) {
      // The same error covers a missing permission and no cached fix. No fresh location is ever
      // requested.
      answer("getLocationCordinatesResult", "No location permission or no known location");
    } else {
      answer("getLocationCordinatesResult", null, "latitude", last.getLatitude(), "longitude", last.getLongitude());
    }
  }

  public void openLocationSettings() {
    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
  }

  public void openAppSettings() {
    startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
  }

  public void requestNotificationPermission() {
    // Records that the system dialog was shown once, which
    // requestNotificationPermissionOrOpenSettings reads next.
    prefs.edit().putBoolean("notificationAsked", true).apply();
    requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS}, 1);
  }

  public void requestNotificationPermissionOrOpenSettings() {
    // After an earlier request, a false rationale means Android will not show the dialog again. In
    // that case the app's notification settings open instead of a new request.
    if (prefs.getBoolean("notificationAsked", false)
        && !shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
      startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
          .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName()));
    } else {
      requestNotificationPermission();
    }
  }

  public void setUserLoginParams(String username, String password) {
    prefs.edit().putString("username", username).putString("password", password).apply();
  }

  public void showTouchIdScreenIfNeeded(String touchIdMsgLabel, String touchUsePassword) {
    String username = prefs.getString("username", "");
    String password = prefs.getString("password", "");
    // Nothing is shown, and nothing is answered, unless both a username and a password were saved
    // by setUserLoginParams.
    if (username.isEmpty() || password.isEmpty()) return;
    // The negative button does nothing. Only a successful authentication sends an answer; failure
    // or cancel sends none.
    new BiometricPrompt.Builder(this).setTitle(touchIdMsgLabel)
        .setNegativeButton(touchUsePassword, getMainExecutor(), (dialog, which) -> {})
        .build()
        .authenticate(new android.os.CancellationSignal(), getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
          @Override
          public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
            answer("showApplicationTouchIdScreenIfNeededResult", null, "username", username, "password", password);
          }
        });
  }

  public void startOtpListener() {
    // The permission request is not awaited. Until it is granted, no SMS broadcasts arrive.
    askPermission(Manifest.permission.RECEIVE_SMS);
    // Drops any earlier receiver first, so at most one listener is registered at a time.
    stopOtpListener();
    otpReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        for (android.telephony.SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
          java.util.regex.Matcher code = OTP_CODE.matcher(sms.getMessageBody());
          // The first matching code across the message parts is sent once, and the rest of the
          // broadcast is skipped.
          if (code.find()) {
            answer("startOTPListenerResult", null, "otp", code.group());
            return;
          }
        }
      }
    };
    registerReceiver(otpReceiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION), RECEIVER_EXPORTED);
  }

  public void stopOtpListener() {
    if (otpReceiver != null) {
      unregisterReceiver(otpReceiver);
      otpReceiver = null;
    }
  }

  public void requestAppReview(String skinNameFamily) {
    Log.i(TAG, "App review asked by " + skinNameFamily);
    ReviewManager reviews = com.google.android.play.core.review.ReviewManagerFactory.create(this);
    // Both review steps are asynchronous. A failure, for example when no Play Store is present, is
    // only logged, and nothing is answered to the page.
    reviews.requestReviewFlow().addOnCompleteListener(task -> {
      if (task.isSuccessful()) {
        reviews.launchReviewFlow(this, task.getResult());
      } else {
        Log.w(TAG, "No review flow: " + task.getException());
      }
    });
  }

  public void setConsentData(boolean hasConsentForDataUsage, boolean hasConsentForAdsPersonalization) {
    prefs.edit().putBoolean("consentDataUsage", hasConsentForDataUsage)
        .putBoolean("consentAdsPersonalization", hasConsentForAdsPersonalization).apply();
    // Consent is applied to the SDKs right away and also stored, so initAppsFlyer can read it
    // later.
    analytics.setAnalyticsCollectionEnabled(hasConsentForDataUsage);
    AppsFlyerLib.getInstance().setDisableAdvertisingIdentifiers(!hasConsentForAdsPersonalization);
  }

  public void initAppsFlyer() {
    // Consent defaults to false, so AppsFlyer starts only after setConsentData has stored
    // data-usage consent.
    if (prefs.getBoolean("consentDataUsage", false)) {
      AppsFlyerLib.getInstance().init(getString(R.string.appsflyer_dev_key), null, this).start(this);
    }
  }

  public void sendInAppEvent(String eventName, String eventObject) {
    Map<String, Object> values = new HashMap<>();
    try {
      JSONObject json = new JSONObject(eventObject);
      for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
        String key = keys.next();
        values.put(key, json.get(key));
      }
    } catch (JSONException e) {
      // Bad input still logs the event, just with no values. For example, {amount:5} gives the
      // value map {amount=5}.
      Log.w(TAG, "eventObject is not a JSON object: " + eventObject);
    }
    AppsFlyerLib.getInstance().logEvent(this, eventName, values);
  }

  public void changeAppboyUserId(String appBoyUserId) {
    com.braze.Braze.getInstance(this).changeUser(appBoyUserId);
  }

  public void updateUserId(String userId) {
    analytics.setUserId(userId);
    AppsFlyerLib.getInstance().setCustomerUserId(userId);
  }

  public void payWithGooglePay(String productPrice, String shopName, String currencyCode, String countryCode,
                String GTHTransactionId, String serverApiUrl, String skinName, String merchantName,
                List<String> acceptedCardSchemes, String gateway, String gatewayMerchantId,
                String merchantId) throws JSONException {
    // Card payment method in Google Pay API form: both auth methods are allowed, the networks come
    // from the page, and tokenization goes through the named gateway.
    JSONObject card = new JSONObject().put("type", "CARD")
        .put("parameters", new JSONObject()
            .put("allowedAuthMethods", new JSONArray().put("PAN_ONLY").put("CRYPTOGRAM_3DS"))
            .put("allowedCardNetworks", new JSONArray(acceptedCardSchemes)))
        .put("tokenizationSpecification", new JSONObject().put("type", "PAYMENT_GATEWAY")
            .put("parameters", new JSONObject().put("gateway", gateway)
                .put("gatewayMerchantId", gatewayMerchantId)));
    // The price and the codes are passed as given, and the price status is always FINAL.
    String request = new JSONObject().put("apiVersion", 2).put("apiVersionMinor", 0)
        .put("allowedPaymentMethods", new JSONArray().put(card))
        .put("transactionInfo", new JSONObject().put("totalPrice", productPrice)
            .put("totalPriceStatus", "FINAL").put("totalPriceLabel", shopName)
            .put("currencyCode", currencyCode).put("countryCode", countryCode))
        .put("merchantInfo", new JSONObject().put("merchantName", merchantName).put("merchantId", merchantId))
        .toString();
    // Uses the production environment. The result arrives on this activity's listener.
    Wallet.getPaymentsClient(this, new Wallet.WalletOptions.Builder()
            .setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION).build())
        .loadPaymentData(PaymentDataRequest.fromJson(request))
        .addOnCompleteListener(this, task -> {
          if (!task.isSuccessful()) {
            answer("AndroidPayNowResult", "Not paid: " + task.getException());
            return;
          }
          String paymentData = task.getResult().toJson();
          // Network I/O cannot run on the main thread, so posting the token to the server moves to
          // a new thread.
          new Thread(() -> postPayment(paymentData, GTHTransactionId, skinName, serverApiUrl)).start();
        });
  }

  private void postPayment(String paymentData, String GTHTransactionId, String skinName, String serverApiUrl) {
    try {
      // Takes only the gateway token from the returned payment data. If that path is missing, a
      // JSONException ends in an error answer.
      String token = new JSONObject(paymentData).getJSONObject("paymentMethodData")
          .getJSONObject("tokenizationData").getString("token");
      String body = new JSONObject().put("paymentToken", token).put("GTH_transactionId", GTHTransactionId)
          .put("skinName", skinName).toString();
      HttpURLConnection http = (HttpURLConnection) new java.net.URL(serverApiUrl).openConnection();
      http.setDoOutput(true);
      http.setRequestProperty("Content-Type", "application/json");
      try (java.io.OutputStream out = http.getOutputStream()) {
        out.write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
      }
      // Integer division sorts the status by its first digit: 201 / 100 = 2 passes, while 302 or
      // 404 throw and are answered as errors.
      if (http.getResponseCode() / 100 != 2) throw new IOException("HTTP " + http.getResponseCode());
      // The "\\A" delimiter makes the whole body one token. An empty body has no token and is sent
      // as "".
      try (Scanner reply = new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A")) {
        answer("AndroidPayNowResult", null, "response", reply.hasNext() ? reply.next() : "");
      }
    } catch (IOException | JSONException e) {
      answer("AndroidPayNowResult", e.toString());
    }
  }

  public void startMmid() {
    // The sign-in callback sends exactly one answer: the userId on success, or an error otherwise.
    com.mmid.MMiD.signIn(this, (signedIn, userId) -> {
      if (signedIn) {
        answer("MMiDResult", null, "userId", userId);
      } else {
        answer("MMiDResult", "Not signed in");
      }
    });
  }
}
