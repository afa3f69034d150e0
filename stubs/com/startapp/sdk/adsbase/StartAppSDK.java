package com.startapp.sdk.adsbase;

import android.content.Context;

/**
 * Stand-in for the StartApp ad SDK, which cannot be had here: initialising it shows and fetches
 * nothing.
 */
public class StartAppSDK {

    /**
     * Ignores appId and returnAds, which the real SDK uses.
     */
    public static void init(Context context, String appId, boolean returnAds) {
    }
}
