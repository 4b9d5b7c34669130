// Stand-in: the maker's ad-network helper (com.norlano.ads.AdsHelper); it loads and shows no ad and grants no reward.
package com.norlano.ads;

import com.norlano.ui.ads.AdCode;
import com.norlano.ui.ads.AdsActionsInterface;
import com.norlano.ui.ads.AdsHelperInterface;

public class AdsHelper implements AdsHelperInterface {
    protected final AdsActionsInterface mActions;
    protected AdCode[] mAdCodes = new AdCode[0];

    public AdsHelper(AdsActionsInterface actions, int version, AdScreen screen, AdCode[] adCodes, boolean testAds) {
        mActions = actions;
        setAdCodes(AdCode.getAdCodesSubarrayFromArray(adCodes, new Enum[]{screen}));
    }

    public AdsHelper(AdsActionsInterface actions, boolean testAds) {
        mActions = actions;
    }

    public void setAdCodes(AdCode[] adCodes) {
        mAdCodes = adCodes;
    }

    /** No ad network here: nothing is shown and onRewardEarned is never called. */
    @Override
    public void showRewardedAd() {
    }
}
