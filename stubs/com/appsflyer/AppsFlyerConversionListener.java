package com.appsflyer;

/** Stand-in for the AppsFlyer SDK's listener type (see AppsFlyerLib). */
public interface AppsFlyerConversionListener {}
