/*
 * Welcome screen of the countdown wallpaper, built on WelcomeBaseActivity. The base class calls
 * back into the overrides here for the flavor config, settings class, ads helper, featured promo
 * apps and toolbar icon. The four action methods open the settings screen at a chosen section. The
 * activity also owns one toggle that reads and writes the show-hours preference in the shared
 * mPrefs.
 */
package com.norlano.lw.christmascountdown.gle;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;

import com.norlano.lw.christmascountdown.gle.ads.AdsManager;
import com.norlano.lw.clockdown.lite.gle.R;
import com.norlano.ui.WelcomeBaseActivity;
import com.norlano.ui.ads.AdsHelperInterface;
import com.norlano.ui.flavor.FlavorConfigBase;
import com.norlano.ui.promo.PromoAppsHelper;

public class WelcomeActivity extends WelcomeBaseActivity {

    ToggleButton mToggleHoursButton;

    /**
     * Each actionSettings method opens Settings at one MainSection; the View parameter lets a
     * layout onClick attribute call it.
     */
    public void actionSettingsCountdown(View v){
        startSettingsActivity(Settings.MainSection.COUNTDOWN);
    }

    public void actionSettingsMusic(View v){
        startSettingsActivity(Settings.MainSection.MUSIC);
    }

    public void actionSettingsPosition(View v){
        startSettingsActivity(Settings.MainSection.POSITION);
    }

    public void actionSettingsColors(View v){
        startSettingsActivity(Settings.MainSection.COLORS);
    }

    @Override
    protected FlavorConfigBase getFlavorConfig() {
        return new ChristmasCountdownFlavorConfig(this);
    }

    @Override
    protected String getPackagePath() {
        return getPackageName();
    }

    @Override
    public Class getSettingsClass() {
        return Settings.class;
    }

    @Override
    public String getWSPartialPath() {
        return ".ClockDownWS";
    }

    @Override
    protected AdsHelperInterface getAdsHelper() {
        // The helper is built for the WELCOME screen, so it uses the WELCOME entry of
        // AdsManager.adCodes, which is an interstitial.
        return new AdsManager(this, AdsHelperInterface.AdScreen.WELCOME);
    }

    @Override
    public void initUI(){
        // Preferences are migrated before the rest of the UI setup, and the free flag is passed so
        // the free and full editions can migrate differently.
        ChristmasWallpaperService.migratePreferences(this, mPrefs, isFreeVersion());
        // Empty arrays mean neither the free nor the full edition hides any views on this screen.
        mIdViewsToRemoveOnFree = new int[] {};
        mIdViewsToRemoveOnFull = new int[] {};

        mFeaturedFreeApps = new PromoAppsHelper.AppName[] {
                PromoAppsHelper.AppName.NEW_YEAR_COUNTDOWN,
                PromoAppsHelper.AppName.NEW_YEAR_FIREWORKS,
        };
        mFeaturedFullApps = new PromoAppsHelper.AppName[] {
                PromoAppsHelper.AppName.NEW_YEAR_COUNTDOWN_FULL,
                PromoAppsHelper.AppName.NATURE_TREE_FULL,
                PromoAppsHelper.AppName.NEW_YEAR_FIREWORKS,
        };
        // Selects the point at which the base class may show an interstitial: tapping settings or
        // coming back from the preview.
        setInterstitialTransitionPoint(InterstitialTransitionPoint.TAP_SETTINGS_AND_BACK_FROM_PREVIEW_BUTTON);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToggleHoursButton = (ToggleButton) findViewById(R.id.toggleButtonHours);
        // The toggle writes straight to shared preferences, so the wallpaper service and the
        // settings screen read the same value.
        mToggleHoursButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putBoolean("key_pref_countdown_show_hours", isChecked);
                // commit() writes synchronously, so the value is stored before the listener
                // returns.
                editor.commit();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toggle is re-read on every resume, so a change made elsewhere, such as in Settings,
        // shows here; it is off when the key is absent. If setChecked changes the state, the
        // listener fires and writes the same value back.
        mToggleHoursButton.setChecked(mPrefs.getBoolean("key_pref_countdown_show_hours", false));
    }

    @Override
    protected void setToolbarIcon(Toolbar toolbar) {
        super.setToolbarIcon(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_launcher_ny);
    }

}
