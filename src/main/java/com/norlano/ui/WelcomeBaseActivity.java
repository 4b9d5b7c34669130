package com.norlano.ui;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.norlano.ui.ads.AdsActionsInterface;
import com.norlano.ui.ads.AdsHelperInterface;
import com.norlano.ui.flavor.FlavorConfigBase;
import com.norlano.ui.promo.PromoAppsHelper;

/**
 * The welcome screen: a toolbar, the button that opens the live-wallpaper preview, the shortcuts
 * into the settings (android:onClick handlers of the subclass), the featured apps, and the
 * library dialogs: install on first launch, rate (or premium in the free version) on the resume
 * cycle. Preferences live in the file named after the package, which the wallpaper reads.
 */
public abstract class WelcomeBaseActivity extends AppCompatActivity implements AdsActionsInterface,
        DialogInstall.ActionsInterface, DialogRate.ActionsInterface, DialogPremium.ActionsInterface {

    /** Where an interstitial may be shown; the ad stand-in shows none. */
    public enum InterstitialTransitionPoint { TAP_SETTINGS_AND_BACK_FROM_PREVIEW_BUTTON }

    protected SharedPreferences mPrefs;
    protected int[] mIdViewsToRemoveOnFree = {};
    protected int[] mIdViewsToRemoveOnFull = {};
    protected PromoAppsHelper.AppName[] mFeaturedFreeApps = {};
    protected PromoAppsHelper.AppName[] mFeaturedFullApps = {};
    protected InterstitialTransitionPoint mInterstitialTransitionPoint;
    private FlavorConfigBase mFlavorConfig;
    private AdsHelperInterface mAdsHelper;

    protected abstract FlavorConfigBase getFlavorConfig();

    protected abstract AdsHelperInterface getAdsHelper();

    public abstract Class getSettingsClass();

    /** The wallpaper service's class name after getPackagePath(), e.g. ".ClockDownWS". */
    public abstract String getWSPartialPath();

    /** Sets the members above; preferences are read from here on. */
    public abstract void initUI();

    protected String getPackagePath() {
        return getPackageName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        mPrefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        mFlavorConfig = getFlavorConfig();
        mAdsHelper = getAdsHelper();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setToolbarIcon(toolbar);
        initUI();
        for (int id : isFreeVersion() ? mIdViewsToRemoveOnFree : mIdViewsToRemoveOnFull) {
            findViewById(id).setVisibility(View.GONE);
        }
        // the colours shortcut only where the activity has its handler
        try {
            getClass().getMethod("actionSettingsColors", View.class);
        } catch (NoSuchMethodException e) {
            findViewById(R.id.buttonSettingsColors).setVisibility(View.GONE);
        }
        PromoAppsHelper.showApps(findViewById(R.id.featuredApps),
                isFreeVersion() ? mFeaturedFreeApps : mFeaturedFullApps, mFlavorConfig.getStore());
    }

    @Override
    protected void onResume() {
        super.onResume();
        DialogRate.incResumeCounter();
        if (mPrefs.getBoolean("launchinstalldialog", true) && !mPrefs.getBoolean("pref_previewislaunched", false)) {
            mPrefs.edit().putBoolean("launchinstalldialog", false).commit();
            DialogInstall.newInstance(R.string.aui_title_install).show(getSupportFragmentManager(), "install");
        } else if (DialogRate.mResumesCount % DialogRate.mResumesCycle == 0) {
            if (DialogRate.showDialogRate() && !mPrefs.getBoolean("nosomore", false)) {
                DialogRate.newInstance(R.string.aui_title_rate).show(getSupportFragmentManager(), "rate");
            } else if (isFreeVersion()) {
                DialogPremium.newInstance(R.string.aui_title_premium).show(getFragmentManager(), "premium");
            }
        }
    }

    public boolean isFreeVersion() {
        return mFlavorConfig.isFreeVersion();
    }

    public void setInterstitialTransitionPoint(InterstitialTransitionPoint point) {
        mInterstitialTransitionPoint = point;
    }

    protected void setToolbarIcon(Toolbar toolbar) {
        toolbar.setNavigationIcon(getApplicationInfo().icon);
    }

    public void startSettingsActivity() {
        startActivity(new Intent(this, getSettingsClass()));
    }

    public void startSettingsActivity(Enum section) {
        startActivity(new Intent(this, getSettingsClass())
                .putExtra(SettingsBasePreferenceActivity.EXTRA_SECTION, section.name()));
    }

    /** The "set wallpaper" button: the system preview of this app's wallpaper service. */
    public void actionSetWallpaper(View view) {
        Intent preview = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
                .putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        new ComponentName(getPackageName(), getPackagePath() + getWSPartialPath()));
        try {
            startActivity(preview);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
        }
    }

    @Override
    public void onRewardEarned() {
    }

    /** Install dialog: "Go to home screen". */
    @Override
    public void doOpenClick() {
        startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        finish();
    }

    /** Install dialog: "Show me how" opens the preview. */
    @Override
    public void doInstructionsClick() {
        actionSetWallpaper(null);
    }

    @Override
    public void doRateClick() {
        mPrefs.edit().putBoolean("nosomore", true).commit();
        PromoAppsHelper.openStorePage(this, getPackageName(), mFlavorConfig.getStore());
    }

    /** DialogRate itself pushes the next showing two days on. */
    @Override
    public void doMaybeClick() {
    }

    @Override
    public void doNeverShowClick() {
        mPrefs.edit().putBoolean("nosomore", true).commit();
    }

    @Override
    public void doPremiumClick() {
        PromoAppsHelper.openStorePage(this, mFlavorConfig.getPremiumPackageName(), mFlavorConfig.getStore());
    }

    @Override
    public void doPremiumMaybeLaterClick() {
    }
}
