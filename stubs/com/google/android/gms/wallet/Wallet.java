/*
 * Ignores the environment and options, which Google Pay applies.
 */
package com.google.android.gms.wallet;

import android.app.Activity;

/** Stand-in for Google Pay's entry point (see PaymentsClient). */
public final class Wallet {
  public static PaymentsClient getPaymentsClient(Activity activity, WalletOptions options) { return new PaymentsClient(); }

  public static final class WalletOptions {
    public static final class Builder {
      public Builder setEnvironment(int environment) { return this; }

      public WalletOptions build() { return new WalletOptions(); }
    }
  }
}
