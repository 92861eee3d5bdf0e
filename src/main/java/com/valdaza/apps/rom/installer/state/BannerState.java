package com.valdaza.apps.rom.installer.state;

import com.valdaza.apps.rom.installer.ads.NetworkUtils;

/** Whether the lists show their banner row: while ads are on (the free plans). */
public class BannerState {

    public static boolean isEnabled() {
        return NetworkUtils.isAdsEnabled();
    }
}
