package com.startapp.sdk.adsbase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.startapp.sdk.ads.splash.SplashConfig;

/**
 * Stand-in for the StartApp ad SDK, which cannot be had here. The splash shows the app's own
 * custom screen over the activity on a fresh start and closes it after SPLASH_MILLIS; ads show
 * and fetch nothing.
 */
public class StartAppAd {

    /** Long enough for the landing intro: it starts 1 s after attaching and runs about 1.8 s. */
    private static final long SPLASH_MILLIS = 3500;

    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
        if (savedInstanceState != null) return;
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final View splash = LayoutInflater.from(activity).inflate(config.getCustomScreen(), decor, false);
        decor.addView(splash);
        splash.postDelayed(new Runnable() {
            @Override
            public void run() {
                decor.removeView(splash);
            }
        }, SPLASH_MILLIS);
    }

    public static void showAd(Context context) {
    }
}
