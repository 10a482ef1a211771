/*
 * Shared handler for the xpoint requests that WebAppInterface forwards; each notify method ignores
 * its argument and replies under the request name plus Result, e.g. notifyLogin sends
 * xpointLoginResult, through sendXpointResult to MainActivity.instance.sendResultToWeb.
 */
package com.mivelio.www;

import org.json.JSONException;
import org.json.JSONObject;

public class XpointResultNotifier {
  /**
   * Created when the class loads; WebAppInterface calls through this field.
   */
  public static XpointResultNotifier instance = new XpointResultNotifier();

  public void doNothing() {}

  public void notifyInitSdk(String client) {
    sendXpointResult("xpointInitSdkResult");
  }
  public void notifyLogin(String euid) {
    sendXpointResult("xpointLoginResult");
  }
  public void notifyLogout() {
    sendXpointResult("xpointLogoutResult");
  }
  public void notifyStartWagering() {
    sendXpointResult("xpointStartWageringResult");
  }
  public void notifyStopWagering() {
    sendXpointResult("xpointStopWageringResult");
  }
  public void notifyCheckResult() {
    sendXpointResult("xpointCheckResultResult");
  }
  public void notifyCheckResultWithJwt() {
    sendXpointResult("xpointCheckResultWithJWTResult");
  }
  public void setIdleTimeBeforeStopWagering(Integer milliseconds) {}

  // Xpoint is not available in this build, so every request is answered with an error result.
  public void sendXpointResult(String messageType) {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("status", "error");
      jsonObject.put("errorMessage", "this build do not support xpoint");
    } catch (JSONException e) {
      // JSONObject.put throws only for a null name or a non-finite number, which these literals
      // never are, so this branch is not expected to run.
      e.printStackTrace();
    }
    MainActivity.instance.sendResultToWeb(messageType, jsonObject);
  }
}
