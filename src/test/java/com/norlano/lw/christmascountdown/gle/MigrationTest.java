/*
 * Robolectric tests of ChristmasWallpaperService.migratePreferences on the preference file named
 * after the service's package. A fresh free install goes through the lite service's
 * onCreateEngine. The other tests call migratePreferences directly: false as the third argument
 * gives the full defaults and true the free ones. Upgrades are simulated by writing an older
 * pref_version first.
 */
package com.norlano.lw.christmascountdown.gle;

import android.content.SharedPreferences;

import com.norlano.lw.clockdown.lite.gle.ClockDownWS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** migratePreferences on first run and on upgrade, free and full. */
@RunWith(RobolectricTestRunner.class)
public class MigrationTest {
    ClockDownWS service;
    SharedPreferences prefs;

    @Before
    public void service() {
        service = Robolectric.buildService(ClockDownWS.class).create().get();
        // Mode 0 is MODE_PRIVATE, and the file is named after the package.
        prefs = service.getSharedPreferences(service.getPackageName(), 0);
    }

    @Test
    public void aFreshFreeInstallGetsTheFreeDefaults() {
        // On an empty file, creating an engine writes the free defaults: a New Year countdown on 1
        // January (month 0), the blue theme and render resolution "100".
        service.onCreateEngine();
        assertEquals(1, prefs.getInt("pref_key_countdown_0_day", -1));
        assertEquals(0, prefs.getInt("pref_key_countdown_0_month", -1));
        assertEquals("New Year countdown", prefs.getString("pref_key_countdown_0_name", null));
        assertEquals("key_pref_colors_fixed_blue", prefs.getString("pref_theme_sel", null));
        assertEquals("100", prefs.getString("pref_key_render_resolution", null));
        assertFalse(prefs.getBoolean("key_pref_screen_music_song_1", true));
        assertTrue(prefs.getBoolean("key_pref_screen_music_song_4", true));
        // The stored version becomes the current version code, so the next start is not treated as
        // an upgrade.
        assertEquals(ChristmasWallpaperService.getVersionCode(service), prefs.getInt("pref_version", -1));
    }

    @Test
    public void aFreshFullInstallGetsTheFullDefaults() {
        ChristmasWallpaperService.migratePreferences(service, prefs, false);
        assertEquals("key_pref_colors_fixed_orange", prefs.getString("pref_theme_sel", null));
        assertTrue(prefs.getBoolean("pref_key_snowflake", false));
        assertEquals(60, prefs.getInt("key_preference_depth_brightness", -1));
        // The full defaults write no song flags at all.
        assertFalse(prefs.contains("key_pref_screen_music_song_1"));
    }

    @Test
    public void anUpgradeRewritesOnlyOlderSettings() {
        // A store from version 120 that keeps the tree type as a bare number.
        prefs.edit().putInt("pref_version", 120).putString("pref_christmas_tree_type", "3")
                .putBoolean("pref_key_scrolling_enabled", true).putInt("pref_key_countdown_0_day", 9).commit();
        ChristmasWallpaperService.migratePreferences(service, prefs, true);
        // The tree "3" becomes the key form "key_pref_tree_3" and scrolling is turned off. The
        // user's countdown day of 9 survives.
        assertEquals("key_pref_tree_3", prefs.getString("pref_christmas_tree_type", null));
        assertFalse(prefs.getBoolean("pref_key_scrolling_enabled", true));
        assertEquals(9, prefs.getInt("pref_key_countdown_0_day", -1));

        // At version 152 a true scrolling flag is kept, so that reset applies only to older
        // versions.
        prefs.edit().putInt("pref_version", 152).putBoolean("pref_key_scrolling_enabled", true).commit();
        ChristmasWallpaperService.migratePreferences(service, prefs, true);
        assertTrue(prefs.getBoolean("pref_key_scrolling_enabled", false));
    }
}
