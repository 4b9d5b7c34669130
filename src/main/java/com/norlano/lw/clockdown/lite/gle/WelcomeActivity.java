/*
 * Welcome screen of the wallpaper: it keeps a toggle for showing hours in step with the
 * key_pref_countdown_show_hours preference, fills the base class's promo and view-removal tables,
 * and sends each settings button to the Settings activity. The toggle writes on every change and
 * is reloaded from preferences each time the screen resumes.
 */
package com.norlano.lw.clockdown.lite.gle;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;

import com.norlano.lw.clockdown.lite.gle.ads.AdsManager;
import com.norlano.ui.WelcomeBaseActivity;
import com.norlano.ui.ads.AdsHelperInterface;
import com.norlano.ui.flavor.FlavorConfigBase;
import com.norlano.ui.promo.PromoAppsHelper;

public class WelcomeActivity extends WelcomeBaseActivity{

    /**
     * Set in onCreate and reused in onResume to show the stored value.
     */
    ToggleButton mToggleHoursButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            mToggleHoursButton = (ToggleButton)findViewById(R.id.toggleButtonHours);
            // commit writes at once, so the stored value matches the toggle as soon as it changes.
            mToggleHoursButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences.Editor editor = mPrefs.edit();
                    editor.putBoolean("key_pref_countdown_show_hours", isChecked);
                    editor.commit();
                }
            });
        }catch (Exception e){}
    }

    @Override
    public void onResume() {
        super.onResume();
        // The default false leaves hours hidden until turned on; setChecked fires the listener
        // above only when the state changes, and it then writes the same value back.
        mToggleHoursButton.setChecked(mPrefs.getBoolean("key_pref_countdown_show_hours", false));
    }

    @Override
    public Class getSettingsClass() {
        return Settings.class;
    }

    @Override
    protected void setToolbarIcon(Toolbar toolbar) {
        super.setToolbarIcon(toolbar);
    }

    @Override
    public void initUI() {
        // Both arrays are empty, so no views are removed in either the free or the full case.
        int[] idViewsToRemoveOnFree = {
        };
        int[] idViewsToRemoveOnFull = {
        };

        mIdViewsToRemoveOnFree = idViewsToRemoveOnFree;
        mIdViewsToRemoveOnFull = idViewsToRemoveOnFull;

        PromoAppsHelper.AppName[] featuredFreeApps = {
                PromoAppsHelper.AppName.CHRISTMAS_TIME,
                PromoAppsHelper.AppName.XMAS_3D_TREE,
                PromoAppsHelper.AppName.FIREWORKS,
        };
        mFeaturedFreeApps = featuredFreeApps;

        PromoAppsHelper.AppName[] featuredFullApps = {
                PromoAppsHelper.AppName.FIREWORKS,
        };
        mFeaturedFullApps = featuredFullApps;
        setInterstitialTransitionPoint(InterstitialTransitionPoint.TAP_SETTINGS_AND_BACK_FROM_PREVIEW_BUTTON);
    }

    @Override
    public String getWSPartialPath() {
        return ".ClockDownWS";
    }

    @Override
    protected FlavorConfigBase getFlavorConfig() {
        return new com.norlano.lw.christmascountdown.gle.ChristmasCountdownFlavorConfig(this);
    }

    @Override
    protected AdsHelperInterface getAdsHelper() {
        return new AdsManager(this, AdsHelperInterface.AdScreen.WELCOME);
    }

    /**
     * All three buttons open the same Settings activity; the View parameter is the form Android
     * requires for a click handler declared in a layout.
     */
    public void actionSettingsCountdown(View view){
        startSettingsActivity();
    }

    public void actionSettingsMusic(View view){
        startSettingsActivity();
    }

    public void actionSettingsPosition(View view){
        startSettingsActivity();
    }

}
