package com.google.android.gms.wallet;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

/** Stand-in for Google Pay (billing): logs the request and answers not paid, unless a test paid the next one. */
public class PaymentsClient {
  private static String testToken;

  public static void payNextWithTestToken(String token) { testToken = token; }

  public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
    Log.i("GooglePay", "asked: " + request.json);
    String token = testToken;
    testToken = null;
    return token == null ? Tasks.forException(new IllegalStateException("Google Pay not available: not paid"))
        : Tasks.forResult(new PaymentData("{\"paymentMethodData\":{\"tokenizationData\":{\"token\":"
            + JSONObject.quote(token) + "}}}"));
  }
}
