/*
 * Ad configuration for this app: a fixed table of ad codes, one per screen. Each instance passes
 * that table and the screen to the shared AdsHelper base.
 */
package com.norlano.lw.christmascountdown.gle.ads;

import com.norlano.ads.AdsHelper;
import com.norlano.ui.ads.AdCode;
import com.norlano.ui.ads.AdsActionsInterface;
import com.norlano.ui.ads.AdsHelperInterface;

public class AdsManager extends AdsHelper {

    /**
     * SETTINGS uses a rewarded ad and WELCOME an interstitial; each entry has an ad unit path and
     * a code string.
     */
    public static final AdCode[] adCodes = new AdCode[] {
            new AdCode(AdsHelperInterface.AdScreen.SETTINGS, "PUBLISHER_ID/SETTINGS_AD_UNIT", "SETTINGS_AD_CODE", AdsHelperInterface.AdType.REWARDED),
            new AdCode(AdsHelperInterface.AdScreen.WELCOME, "PUBLISHER_ID/WELCOME_AD_UNIT", "WELCOME_AD_CODE", AdsHelperInterface.AdType.INTERSTITIAL),
    };

    public AdsManager(AdsActionsInterface activity, AdsHelperInterface.AdScreen screen) {
        super(activity, 1, screen, adCodes, false);
    }
}
