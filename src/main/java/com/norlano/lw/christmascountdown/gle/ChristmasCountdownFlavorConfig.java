/*
 * Sets this app's flavor values: the free-version flag, the package name of the premium edition,
 * and Google Play as the store.
 */
package com.norlano.lw.christmascountdown.gle;

import android.content.Context;

import com.norlano.ui.flavor.FlavorConfigBase;
import com.norlano.ui.promo.StoreSettings;

public class ChristmasCountdownFlavorConfig extends FlavorConfigBase {

    public ChristmasCountdownFlavorConfig(Context mContext) {
        super(mContext);
        // The free flag comes from the running package name, so an install whose package contains
        // ".lite" counts as the free version.
        mFreeVersion = mContext.getPackageName().contains(".lite");
        mPremiumPackageName = "com.example.lw.christmascountdown.gle";
        mStore = StoreSettings.Stores.GOOGLE_PLAY;
    }

}
