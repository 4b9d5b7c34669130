package com.norlano.ui.flavor;

import android.content.Context;

import com.norlano.ui.promo.StoreSettings;

/** What a build flavour is: free or full, the full version's package and the store it ships in. */
public class FlavorConfigBase {
    protected boolean mFreeVersion = true;
    protected String mPremiumPackageName;
    protected StoreSettings.Stores mStore = StoreSettings.Stores.GOOGLE_PLAY;

    public FlavorConfigBase(Context context) {
    }

    public boolean isFreeVersion() {
        return mFreeVersion;
    }

    public String getPremiumPackageName() {
        return mPremiumPackageName;
    }

    public StoreSettings.Stores getStore() {
        return mStore;
    }
}
