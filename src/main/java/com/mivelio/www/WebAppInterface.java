/*
 * Bridge object exposed to page script in a WebView: its @JavascriptInterface methods are the
 * calls the page can make. Besides a few direct calls, callToNative parses a JSON message,
 * switches on its typeOfMessage field and forwards the remaining fields to the shared static
 * MainActivity.instance, to XpointResultNotifier.instance or to the local saveFileToDownloads, so
 * MainActivity.instance must be set before messages arrive. Exceptions inside callToNative are
 * only logged, so the page gets no error reply. The class extends AppCompatActivity, but
 * everything here works through the Context passed to its constructor.
 */
package com.mivelio.www;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebAppInterface extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Context given at construction; every toast and the ContentResolver used for saving files
     * come from it.
     */
    Context context;
    /**
     * Feature names that isFeatureSupported reports as available; matching uses equals, so it is
     * exact and case-sensitive, e.g. Google-Pay returns false.
     */
    protected final String[] supportedFeatures = new String[] {
            "bankid-login",
            "native-browser-context",
            "open-native-browser-app",
            "google-pay"
    };

    WebAppInterface(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    @JavascriptInterface
    public void closeLastWebview() {
        // No catch here, unlike callToNative: if MainActivity.instance is null, the
        // NullPointerException leaves this method.
        MainActivity.instance.closeLastWebview();
    }
    @JavascriptInterface
    public void exitApp() {
        // finish closes the activity held in MainActivity.instance, not this bridge object.
        MainActivity.instance.finish();
    }

    /**
     * Decodes base64 and writes the bytes into the public Downloads folder, through MediaStore
     * from Android 10 (Q) on and as a plain file before that. Any failure, including malformed
     * base64, which makes Base64.decode throw IllegalArgumentException, is logged and shown as a
     * toast instead of being thrown to the caller.
     */
    private void saveFileToDownloads(String fileName, String base64Data, String mimeType) {
        try {
            byte[] fileBytes = android.util.Base64.decode(base64Data, android.util.Base64.DEFAULT);
            
            // On Android 10 and later a Downloads row is inserted with the name, MIME type and
            // relative path, then the returned content Uri is opened for writing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                android.content.ContentValues values = new android.content.ContentValues();
                values.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, mimeType);
                values.put(android.provider.MediaStore.MediaColumns.RELATIVE_PATH, android.os.Environment.DIRECTORY_DOWNLOADS);
                
                android.content.ContentResolver resolver = context.getContentResolver();
                Uri uri = resolver.insert(android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                
                // If insert returns null or no stream opens, no bytes are written, and execution
                // still goes on to the toast below.
                if (uri != null) {
                    try (java.io.OutputStream outputStream = resolver.openOutputStream(uri)) {
                        if (outputStream != null) {
                            outputStream.write(fileBytes);
                        }
                    }
                }
            } else {
                // Before Android 10 the file goes straight into the public Downloads directory;
                // FileOutputStream truncates an existing file of the same name, so it is
                // overwritten.
                java.io.File downloadsDir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS);
                // Keep only the last path segment so the file cannot land outside Downloads
                java.io.File file = new java.io.File(downloadsDir, new java.io.File(fileName).getName());
                try (java.io.FileOutputStream fos = new java.io.FileOutputStream(file)) {
                    fos.write(fileBytes);
                }
            }
            
            Toast.makeText(context, "File saved to Downloads/" + fileName, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            // Only the exception message is logged, not the stack trace.
            Log.e("WebAppInterface", "Error saving file: " + e.getMessage());
            Toast.makeText(context, "Error saving file: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @JavascriptInterface
    public String getCurrentAppVersion() {
        // A literal, not read from the installed package, so the value reported to the page
        // changes only when this line is edited.
        return "137";
    }

    /**
     * Dispatcher for most page requests, keyed on typeOfMessage. Invalid JSON, a required field
     * missing under getString, getJSONArray or getJSONObject, or any exception thrown by a handler
     * ends in the catch at the bottom and is only logged; a type that matches no case does
     * nothing.
     */
    @JavascriptInterface
    public void callToNative(String jsonMessage) {
        try {
            JSONObject jsonObject = new JSONObject(jsonMessage);
            // optString never returns null, so the switch cannot throw on a missing type; such a
            // message simply matches no case.
            String typeOfMessage = jsonObject.optString("typeOfMessage");

            switch (typeOfMessage) {
                case "sendConsentData":
                    // optBoolean also accepts the strings true and false; a missing or other value
                    // passes false.
                    boolean hasConsentForDataUsage = jsonObject.optBoolean("hasConsentForDataUsage", false);
                    boolean hasConsentForAdsPersonalization = jsonObject.optBoolean("hasConsentForAdsPersonalization", false);
                    MainActivity.instance.setConsentData(hasConsentForDataUsage, hasConsentForAdsPersonalization);
                    break;
                case "initAppsFlyers":
                    MainActivity.instance.initAppsFlyer();
                    break;
                case "AndroidPayNow":
                    // Every AndroidPayNow field uses optString, so a missing one is passed on as
                    // an empty string instead of dropping the message.
                    String productPrice = jsonObject.optString("product_price");
                    String shopName = jsonObject.optString("shop_name");
                    String currencyCode = jsonObject.optString("currencyCode");
                    String countryCode = jsonObject.optString("countryCode");
                    String GTHTransactionId = jsonObject.optString("GTH_transactionId");
                    String serverApiUrl = jsonObject.optString("serverApiUrl");
                    String skinName = jsonObject.optString("skinName");
                    String merchantName = jsonObject.optString("merchantName");
                    String gateway = jsonObject.optString("gateway");
                    String gatewayMerchantId = jsonObject.optString("gatewayMerchantId");
                    String merchantId = jsonObject.optString("merchantId");
                    JSONArray acceptedCardSchemesJSON = jsonObject.optJSONArray("acceptedCardSchemes");
                    // A missing or non-array acceptedCardSchemes becomes an empty list rather than
                    // an error.
                    if (acceptedCardSchemesJSON == null) acceptedCardSchemesJSON = new JSONArray();
                    List<String> acceptedCardSchemes = new ArrayList<>();
                    for (int i = 0; i < acceptedCardSchemesJSON.length(); i++) {
                        acceptedCardSchemes.add(acceptedCardSchemesJSON.getString(i));
                    }
                    MainActivity.instance.payWithGooglePay(productPrice, shopName, currencyCode, countryCode, GTHTransactionId, serverApiUrl, skinName, merchantName, acceptedCardSchemes, gateway, gatewayMerchantId, merchantId);
                    break;
                case "askLocationPermission":
                    MainActivity.instance.requestLocationPermission();
                    break;
                case "getLocationCordinates":
                    // Both calls run back to back; nothing here waits for the permission answer
                    // before sendLocationCoordinates runs.
                    MainActivity.instance.requestLocationPermission();
                    MainActivity.instance.sendLocationCoordinates();
                    break;
                case "openSettingsAppLocation":
                    MainActivity.instance.openLocationSettings();
                    break;
                case "setExcludedHostsForUniversalLink":
                    // getJSONArray throws when hosts is missing or not an array, so the message is
                    // dropped by the outer catch.
                    JSONArray hostsJson = jsonObject.getJSONArray("hosts");
                    MainActivity.instance.universalLinkHandler.setExcludedHosts(hostsJson);
                    break;
                case "setPatternsToOpenInNativeBrowserWebview":
                    JSONArray regexPatternsJson = jsonObject.getJSONArray("regexPatterns");
                    // Each pattern compiles on its own: an invalid regex is skipped by the inner
                    // catch and the rest are still added. Nothing here clears
                    // nativeWebviewPatterns, so each message adds to what earlier ones set.
                    for (int i = 0; i < regexPatternsJson.length(); i++) {
                        try {
                            String pattern = regexPatternsJson.getString(i);
                            Pattern regexPattern = Pattern.compile(pattern);
                            MainActivity.instance.nativeWebviewPatterns.add(regexPattern);
                        } catch(Exception e) {
                        }

                    }
                    break;
                case "setPatternsToOpenInNativeBrowserApp":
                    // Same per-pattern handling as the case above, feeding
                    // nativeBrowserAppPatterns instead.
                    JSONArray appPatternsJson = jsonObject.getJSONArray("regexPatterns");
                    for (int i = 0; i < appPatternsJson.length(); i++) {
                        try {
                            String pattern = appPatternsJson.getString(i);
                            Pattern regexPattern = Pattern.compile(pattern);
                            MainActivity.instance.nativeBrowserAppPatterns.add(regexPattern);
                        } catch (Exception e) {
                        }
                    }
                    break;
                // Each xpoint case hands off to XpointResultNotifier, whose replies all report an
                // error; the client, euid and milliseconds values read here are ignored there.
                case "xpointInitSdk": {
                    String client = jsonObject.optString("client");
                    XpointResultNotifier.instance.notifyInitSdk(client);
                    break;
                }
                case "xpointLogin": {
                    String euid = jsonObject.optString("euid");
                    XpointResultNotifier.instance.notifyLogin(euid);
                    break;
                }
                case "xpointLogout": {
                    XpointResultNotifier.instance.notifyLogout();
                    break;
                }
                case "xpointStartWagering": {
                    XpointResultNotifier.instance.notifyStartWagering();
                    break;
                }
                case "xpointStopWagering": {
                    XpointResultNotifier.instance.notifyStopWagering();
                    break;
                }
                case "xpointCheckResult": {
                    XpointResultNotifier.instance.notifyCheckResult();
                    break;
                }
                case "xpointCheckResultWithJWT": {
                    XpointResultNotifier.instance.notifyCheckResultWithJwt();
                    break;
                }
                case "xpointSetIdleTimeBeforeStopWagering": {
                    XpointResultNotifier.instance.setIdleTimeBeforeStopWagering(jsonObject.optInt("milliseconds"));
                    break;
                }
                case "openExternalGame":
                case "openExternalPage": {
                    String src = jsonObject.optString("src");
                    boolean isAddExitButton = jsonObject.optBoolean("isAddExitButton");
                    // Both types share this block; only openExternalPage sets isExternalGame to
                    // false, so openExternalGame passes true.
                    boolean isExternalGame = !typeOfMessage.equals("openExternalPage");
                    String exitButtonPosition = jsonObject.optString("position");
                    String exitButtonIcon = jsonObject.optString("exitButtonIcon");
                    // optDouble returns NaN, not 0, when a field is missing or not numeric, so
                    // openExternalPage can receive NaN for margin and size.
                    double exitButtonMargin = jsonObject.optDouble("exitButtonMargin");
                    double exitButtonSize = jsonObject.optDouble("exitButtonSize");

                    MainActivity.instance.openExternalPage(src, isAddExitButton, isExternalGame, exitButtonPosition, exitButtonMargin, exitButtonSize, exitButtonIcon);
                    break;
                }
                // openCreateAccountUrl is handled exactly like openInNativeBrowserContext.
                case "openCreateAccountUrl":
                case "openInNativeBrowserContext": {
                    String src = jsonObject.optString("src");
                    MainActivity.instance.openInNativeBrowserContext(src);
                    break;
                }
                // Same effect as the closeLastWebview bridge method above.
                case "closeExternalGame": {
                    MainActivity.instance.closeLastWebview();
                    break;
                }
                case "openUrlInBrowser": {
                    String src = jsonObject.optString("src");
                    // If no installed app handles the ACTION_VIEW intent, startActivity throws
                    // ActivityNotFoundException, which the outer catch logs.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(src));
                    MainActivity.instance.startActivity(browserIntent);
                    break;
                }
                case "sendInAppEvent2":
                    String eventName = jsonObject.optString("eventName");
                    // optString returns a nested object as its JSON text, so eventObject reaches
                    // sendInAppEvent as an unparsed string.
                    String eventObject = jsonObject.optString("eventObject");
                    MainActivity.instance.sendInAppEvent(eventName, eventObject);
                    break;
                case "setSkinUrl": {
                    String skinUrl = jsonObject.optString("skinUrl");
                    MainActivity.instance.setSkinUrl(skinUrl);
                    break;
                }
                case "setUserLoginParams": {
                    String username = jsonObject.optString("username");
                    String password = jsonObject.optString("password");
                    MainActivity.instance.setUserLoginParams(username, password);
                    break;
                }
                case "showApplicationTouchIdScreenIfNeeded": {
                    String touchIdMsgLabel = jsonObject.optString("touchIdMsgLabel");
                    String touchUsePassword = jsonObject.optString("TouchUsePassword");
                    MainActivity.instance.showTouchIdScreenIfNeeded(touchIdMsgLabel, touchUsePassword);
                    break;
                }
                case "changeAppboyUserID": {
                    String appBoyUserId = jsonObject.optString("appBoyUserId");
                    MainActivity.instance.changeAppboyUserId(appBoyUserId);
                    // The same id goes to changeAppboyUserId and then to updateUserId.
                    MainActivity.instance.updateUserId(appBoyUserId);
                    break;
                }
                case "settings":
                    MainActivity.instance.openAppSettings();
                    break;

                case "notifications":
                    // Only Android 13 (TIRAMISU) and later get a request; older versions have no
                    // runtime notification permission, so these messages do nothing there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        MainActivity.instance.requestNotificationPermission();
                    }
                    break;
                case "notifications-or-settings":
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        MainActivity.instance.requestNotificationPermissionOrOpenSettings();
                    }
                    break;
                case "downloadLatestApk": {
                    String src = jsonObject.optString("src");
                    String skinname = jsonObject.optString("skinname");
                    MainActivity.instance.downloadLatestApk(src, skinname);

                    break;
                }
                case "lobby-ready":
                    MainActivity.instance.onLobbyReady();
                    break;

                case "request-app-review":
                    String skinNameFamily = jsonObject.optString("skinNameFamily", "");
                    MainActivity.instance.requestAppReview(skinNameFamily);
                    break;
                case "logEventToFirebase": {
                    String event = jsonObject.optString("event");
                    Bundle bundle = new Bundle();

                    // params must be present and be an object, or getJSONObject throws and no
                    // event is logged.
                    JSONObject params = jsonObject.getJSONObject("params");
                    Iterator<String> keys = params.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Only int, long, double, boolean and string values are copied; nested
                        // objects, arrays and JSON null are skipped. The JSON parser gives whole
                        // numbers as Integer when they fit in 32 bits and Long otherwise, e.g. 5
                        // goes to putInt and 5000000000 to putLong, while 2.5 goes to putDouble.
                        Object value = params.get(key);

                        // Determine the appropriate type to put into the Bundle

                        if (value instanceof Integer) {
                            bundle.putInt(key, (Integer) value);
                        } else if (value instanceof Boolean) {
                            bundle.putBoolean(key, (Boolean) value);
                        } else if (value instanceof Double) {
                            bundle.putDouble(key, (Double) value);
                        } else if (value instanceof Long) {
                            bundle.putLong(key, (Long) value);
                        } else if (value instanceof String) {
                            bundle.putString(key, (String) value);
                        }
                    }

                    MainActivity.instance.analytics.logEvent(event, bundle);
                    break;
                }
                case "MMiD":
                    MainActivity.instance.startMmid();
                    break;
                case "downloadFile": {
                    Log.d("WebAppInterface", "downloadFile case reached, fileName: " + jsonObject.optString("fileName"));
                    // fileName and base64 are required, as getString throws when either is
                    // missing, while mimeType falls back to application/octet-stream. The log line
                    // above uses optString so it still runs before such a failure.
                    String fileName = jsonObject.getString("fileName");
                    String base64Data = jsonObject.getString("base64");
                    String mimeType = jsonObject.optString("mimeType", "application/octet-stream");
                    saveFileToDownloads(fileName, base64Data, mimeType);
                    break;
                }
                case "startOTPListener":
                    MainActivity.instance.startOtpListener();
                    break;

                case "stopOTPListener":
                    MainActivity.instance.stopOtpListener();
                    break;
            }

        } catch (Exception e) {
            Log.e("callToNative: ", "Exception: " + e);
        }
    }

    /**
     * Wraps the array in a list on each call and compares with equals; null or an unknown name
     * returns false.
     */
    @JavascriptInterface
    public boolean isFeatureSupported(String featureName) {
        return Arrays.asList(supportedFeatures).contains(featureName);
    }
}
