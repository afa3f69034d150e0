package com.startapp.sdk.ads.splash;

/**
 * Stand-in for the StartApp ad SDK's splash settings: only the custom screen is used.
 */
public class SplashConfig {

    public enum Theme { USER_DEFINED }

    private int customScreen;

    public SplashConfig setTheme(Theme theme) {
        return this;
    }

    public SplashConfig setCustomScreen(int layout) {
        customScreen = layout;
        return this;
    }

    public int getCustomScreen() {
        return customScreen;
    }
}
