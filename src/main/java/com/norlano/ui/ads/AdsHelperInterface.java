package com.norlano.ui.ads;

/** What a screen asks of its ad helper. */
public interface AdsHelperInterface {

    /** The screens that show ads. */
    enum AdScreen { SETTINGS, WELCOME }

    /** The kinds of ad an ad code stands for. */
    enum AdType { REWARDED, INTERSTITIAL, BANNER_ADAPTIVE }

    /**
     * Shows a rewarded ad; when the user has earned the reward the helper calls
     * {@link AdsActionsInterface#onRewardEarned()}.
     */
    void showRewardedAd();
}
