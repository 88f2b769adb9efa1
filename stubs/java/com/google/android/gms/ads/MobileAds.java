// Stand-in for Google Mobile Ads (an ad service): ads never load; every call is accepted.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static RequestConfiguration requestConfiguration;

    /**
     * Starts nothing here; the library initializes the ads SDK.
     */
    public static void initialize(Context context) {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
