/*
 * Robolectric tests for the two welcome screens built on WelcomeBaseActivity and for the install,
 * rate and premium dialogs they show. togglePreviewAndFeatured() checks the controls both screens
 * share: the show-hours toggle, the live wallpaper preview of PKG's ClockDownWS and the first
 * featured app. The Christmas countdown screen passes a section extra to Settings for each button,
 * while the clockdown screen passes none and hides its colours button. The install dialog appears
 * only on a first launch, and the rate dialog every fifth resume, after which the free version
 * offers premium instead. DialogRate's static counters are reset before each test because these
 * flows depend on them.
 */
package com.norlano.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.norlano.lw.christmascountdown.gle.Settings;
import com.norlano.lw.christmascountdown.gle.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
    /**
     * Package of the test application and also the name of the preferences file both screens
     * write.
     */
    static final String PKG = "com.norlano.lw.clockdown.lite.gle";
    /**
     * Store links are checked as this Google Play prefix followed by a package name.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=";

    @Before
    public void resetRateCycle() {
        // With the counter at 0 and a cycle of 5, the rate dialog is due on the fifth resume; a
        // wait time of 0 imposes no delay.
        DialogRate.mResumesCount = 0;
        DialogRate.mResumesCycle = 5;
        DialogRate.sWaitTime = 0;
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(PKG, 0);
    }

    private static Intent click(Activity activity, View view) {
        view.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Show-hours toggle, "set wallpaper" and a featured app, the same in both welcome screens. */
    private static void togglePreviewAndFeatured(WelcomeBaseActivity activity, String featuredPackage) {
        activity.findViewById(R.id.toggleButtonHours).performClick();
        // One press on the hours toggle stores true under key_pref_countdown_show_hours.
        assertTrue(prefs().getBoolean("key_pref_countdown_show_hours", false));
        Intent preview = click(activity, activity.findViewById(R.id.buttonSetWallpaper));
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
        // The preview targets ClockDownWS of PKG, whichever welcome screen starts it.
        assertEquals(new ComponentName(PKG, PKG + ".ClockDownWS"),
                preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        ViewGroup featured = activity.findViewById(R.id.featuredApps);
        // The first child of the featured list opens the store page of the package the caller
        // expects.
        assertEquals(STORE + featuredPackage, click(activity, featured.getChildAt(0)).getDataString());
    }

    @Test
    public void christmasCountdownWelcomeOpensSettingsAtEachSection() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        togglePreviewAndFeatured(activity, "com.example.lw.newyearcountdown.lite");
        int[] buttons = {R.id.buttonSettingsCountdown, R.id.buttonSettingsColors, R.id.buttonSettingsMusic,
                R.id.buttonSettingsPosition};
        Intent intent = null;
        // Buttons and expected sections share index i: countdown, colours, music and position.
        for (int i = 0; i < buttons.length; i++) {
            intent = click(activity, activity.findViewById(buttons[i]));
            assertEquals(Settings.class.getName(), intent.getComponent().getClassName());
            assertEquals(new String[]{"COUNTDOWN", "COLORS", "MUSIC", "POSITION"}[i],
                    intent.getStringExtra(SettingsBasePreferenceActivity.EXTRA_SECTION));
        }
        // the music section reaches Settings: its main screen scrolls to the music entries
        intent = click(activity, activity.findViewById(R.id.buttonSettingsMusic));
        // Feeding the music intent to Settings shows how the screen uses the section extra.
        Settings settings = Robolectric.buildActivity(Settings.class, intent).setup().get();
        // Idling runs the work Settings posted, such as the scroll, before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ScreenId.MAIN, settings.getCurrentPreferenceScreen());
        // The main screen is scrolled so that position 6, where the music entries begin, is the
        // first visible row.
        assertEquals(6, settings.getListView().getFirstVisiblePosition());
    }

    @Test
    public void clockdownWelcomeOpensSettingsWithoutSectionAndHasNoColoursButton() {
        com.norlano.lw.clockdown.lite.gle.WelcomeActivity activity = Robolectric.buildActivity(
                com.norlano.lw.clockdown.lite.gle.WelcomeActivity.class).setup().get();
        togglePreviewAndFeatured(activity, "com.example.lw.christmastime");
        for (int id : new int[]{R.id.buttonSettingsCountdown, R.id.buttonSettingsMusic, R.id.buttonSettingsPosition}) {
            Intent intent = click(activity, activity.findViewById(id));
            assertEquals(com.norlano.lw.clockdown.lite.gle.Settings.class.getName(), intent.getComponent().getClassName());
            // The clockdown screen opens its own Settings without a section extra, so Settings
            // starts at its default.
            assertFalse(intent.hasExtra(SettingsBasePreferenceActivity.EXTRA_SECTION));
        }
        // This screen has no colours section, so its colours button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.buttonSettingsColors).getVisibility());
    }

    @Test
    public void installDialogOnlyOnFirstLaunchAndNotAfterThePreview() {
        WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The install dialog is shown through a fragment transaction, so the looper must run
        // before it can be found.
        shadowOf(Looper.getMainLooper()).idle();
        DialogInstall install = (DialogInstall) first.getSupportFragmentManager().findFragmentByTag("install");
        Intent preview = click(first, install.getDialog().findViewById(R.id.buttonWelcome));
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());

        WelcomeActivity second = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The first launch stored that the dialog was offered, so a second launch shows none.
        assertNull(second.getSupportFragmentManager().findFragmentByTag("install"));

        // Clearing every value first means pref_previewislaunched alone keeps the dialog away.
        prefs().edit().clear().putBoolean("pref_previewislaunched", true).commit();
        WelcomeActivity afterPreview = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertNull(afterPreview.getSupportFragmentManager().findFragmentByTag("install"));
    }

    @Test
    public void rateDialogEveryFifthResumeThenPremiumInTheFreeVersion() {
        // Switching off the install dialog keeps it from covering the rate flow.
        prefs().edit().putBoolean("launchinstalldialog", false).commit();
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity activity = controller.get();
        // setup() was resume 1; the loop asserts no dialog before adding resumes 2 to 5, so the
        // dialog can first appear after the fifth.
        for (int resume = 2; resume <= 5; resume++) {
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("rate"));
            controller.pause().resume();
        }
        shadowOf(Looper.getMainLooper()).idle();
        DialogRate rate = (DialogRate) activity.getSupportFragmentManager().findFragmentByTag("rate");
        // Rating opens the store page of PKG and stores nosomore, which ends the rate offers.
        assertEquals(STORE + PKG, click(activity, rate.getDialog().findViewById(R.id.rate)).getDataString());
        assertTrue(prefs().getBoolean("nosomore", false));

        // rated: the next cycle offers the premium version instead
        for (int resume = 6; resume <= 10; resume++) controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("rate"));
        // DialogPremium is found in the platform fragment manager, where it is shown.
        DialogPremium premium = (DialogPremium) activity.getFragmentManager().findFragmentByTag("premium");
        assertNotNull(premium);
        assertEquals(STORE + "com.example.lw.christmascountdown.gle",
                click(activity, premium.getDialog().findViewById(R.id.linearLayoutBuy)).getDataString());
    }
}
