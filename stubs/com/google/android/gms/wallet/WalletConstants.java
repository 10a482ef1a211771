package com.google.android.gms.wallet;

/** Stand-in for Google Pay's constants. */
public final class WalletConstants {
  public static final int ENVIRONMENT_PRODUCTION = 1;
}
