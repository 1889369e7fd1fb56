package com.ys.yssyxxg.service;

import com.ys.yssyxxg.util.SharedPreferencesUtil;

public class SplashTools {
    /** Preference that holds the link of the splash ad. */
    public static final String CLICK_LINK_URL = "SPLASH_CLICK_LINK_URL";

    /**
     * The stored ad link, empty when none.
     */
    public static String getClickLinkUrl() {
        return SharedPreferencesUtil.getString(CLICK_LINK_URL, "");
    }
}
