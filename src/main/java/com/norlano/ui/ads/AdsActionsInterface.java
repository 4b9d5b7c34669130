package com.norlano.ui.ads;

/** What an ad helper reports back to the screen it serves. */
public interface AdsActionsInterface {

    /** The user watched a rewarded ad to its end. */
    void onRewardEarned();
}
