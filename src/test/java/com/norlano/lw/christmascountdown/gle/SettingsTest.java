/*
 * Robolectric tests of the full Settings preference activity, with some checks on the lite one,
 * against the preference file named after the lite package. start builds an activity through its
 * lifecycle and drains the main looper. click finds a preference's row in the shown list and taps
 * it, so the activity's own click handling and screen navigation run; summary and checked read the
 * shown state back. Sub-screens open inside one activity, are tracked by
 * getCurrentPreferenceScreen and are left with onBackPressed. Reward-gated options unlock with
 * onRewardEarned and lock again with the static rewardWasUsed, which also runs after each test.
 */
package com.norlano.lw.christmascountdown.gle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norlano.lw.clockdown.lite.gle.R;
import com.norlano.ui.SettingsBasePreferenceActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;

import app.reminder.ColorTable;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * This is the same file Settings reads and writes, so a test can seed values before start and
     * check what a tap saved.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("com.norlano.lw.clockdown.lite.gle", 0);

    @After
    public void endReward() {
        // Locks the gated options again, so a reward granted in one test cannot unlock them in the
        // next.
        SettingsBasePreferenceActivity.rewardWasUsed();
    }

    private static <T extends PreferenceActivity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume. Idling the looper then runs
        // work the activity posted while starting.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Settings start() {
        return start(Settings.class, null);
    }

    /** A tap on the preference's row of the list shown. */
    private static void click(PreferenceActivity activity, String key) {
        // Draining first lets a screen switch from an earlier tap finish before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter adapter = activity.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows that are not a Preference are skipped but still counted, so the position
            // matches the list view.
            if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey())) {
                // A null view with the row's position and id is enough for the list's item click
                // to reach the preference.
                activity.getListView().performItemClick(null, i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A preference that exists but is not on the current screen fails here too.
        fail(key + " is not shown");
    }

    private static String summary(PreferenceActivity activity, String key) {
        // String.valueOf turns a null summary into "null" instead of throwing.
        return String.valueOf(activity.findPreference(key).getSummary());
    }

    private static boolean checked(PreferenceActivity activity, String key) {
        return ((CheckBoxPreference) activity.findPreference(key)).isChecked();
    }

    @Test
    public void mainScreenSubScreensAndSummaries() {
        // Month 11 is December in 0-based Calendar numbering, so this stores 24 December 2031.
        prefs.edit().putInt("pref_key_countdown_0_day", 24).putInt("pref_key_countdown_0_month", 11)
                .putInt("pref_key_countdown_year", 2031).putString("pref_key_countdown_0_name", "Eve").commit();
        Settings settings = start();
        Calendar eve = Calendar.getInstance();
        eve.set(2031, 11, 24);
        // The date summary uses the locale's FULL date format.
        assertEquals(DateFormat.getDateInstance(DateFormat.FULL).format(eve.getTime()), summary(settings, "key_pref_countdown_date"));
        assertEquals("Eve", summary(settings, "pref_key_countdown_0_name"));
        assertEquals("Double tap", summary(settings, "pref_key_gesture"));
        assertEquals("Tree 1", summary(settings, "pref_christmas_tree_type"));

        click(settings, "key_screen_size_and_pos");
        // Tapping a screen row switches this same activity to SIZE_AND_POS.
        assertEquals(Settings.ScreenId.SIZE_AND_POS, settings.getCurrentPreferenceScreen());
        assertEquals("Below the text", summary(settings, "pref_key_christmasdetailposition"));
        settings.onBackPressed();
        click(settings, "key_screen_colors_tree");
        click(settings, "pref_christmas_tree_color");
        assertEquals(Settings.ScreenId.TREE_COLORS, settings.getCurrentPreferenceScreen());
        assertTrue(checked(settings, "key_pref_colors_multicolor"));
        settings.onBackPressed();
        // Back from the tree colours shows the choice, "Multicolour", as the parent row's summary.
        assertEquals("Multicolour", summary(settings, "pref_christmas_tree_color"));
        settings.onBackPressed();
        // Two backs from TREE_COLORS reach MAIN, one level per back.
        assertEquals(Settings.ScreenId.MAIN, settings.getCurrentPreferenceScreen());
        click(settings, "pref_screen_advanced");
        click(settings, "pref_screen_advanced_fixed_color");
        assertEquals("30 minutes", summary(settings, "pref_key_scene_feq"));

        // every screen of both Settings shows its preferences
        for (Settings.ScreenId screen : Settings.ScreenId.values()) {
            // openPreferenceScreen jumps straight to any screen without taps.
            settings.openPreferenceScreen(screen);
            assertTrue(screen.name(), settings.getPreferenceScreen().getPreferenceCount() > 1);
        }
        // The lite Settings has its own screen enum, SettingsScreen, checked the same way.
        com.norlano.lw.clockdown.lite.gle.Settings lite = start(com.norlano.lw.clockdown.lite.gle.Settings.class, null);
        for (com.norlano.lw.clockdown.lite.gle.Settings.SettingsScreen screen
                : com.norlano.lw.clockdown.lite.gle.Settings.SettingsScreen.values()) {
            lite.openPreferenceScreen(screen);
            assertTrue(screen.name(), lite.getPreferenceScreen().getPreferenceCount() > 1);
        }

        // a welcome screen opens the settings at a section
        Intent intent = new Intent().putExtra(SettingsBasePreferenceActivity.EXTRA_SECTION, Settings.MainSection.POSITION.name());
        settings = start(Settings.class, intent);
        assertEquals(Settings.ScreenId.SIZE_AND_POS, settings.getCurrentPreferenceScreen());
        settings.onBackPressed();
        assertEquals(Settings.ScreenId.MAIN, settings.getCurrentPreferenceScreen());
    }

    @Test
    public void rewardGatedOptionsStayLockedInTheFreeVersion() {
        prefs.edit().putBoolean("pref_key_snowflake", false).commit();
        Settings settings = start();
        // Without a reward the tap is refused, and neither the stored value nor the checkbox
        // changes.
        click(settings, "pref_key_snowflake");
        assertFalse(prefs.getBoolean("pref_key_snowflake", true));
        assertFalse(checked(settings, "pref_key_snowflake"));
        click(settings, "key_screen_colors_tree");
        click(settings, "pref_christmas_tree_color");
        click(settings, "key_pref_colors_red");
        // The group's base key keeps multicolour, and red's own flag stays false.
        assertEquals("key_pref_colors_multicolor", prefs.getString("pref_christmas_tree_color", null));
        assertFalse(prefs.getBoolean("key_pref_colors_red", true));
        assertTrue(checked(settings, "key_pref_colors_multicolor"));

        settings.onRewardEarned(); // granted by test code: the ad stand-in grants none
        click(settings, "key_pref_colors_red");
        assertEquals("key_pref_colors_red", prefs.getString("pref_christmas_tree_color", null));
        // Once the reward is used up, the next gated choice, green, is refused. The stored value
        // is then multicolour again, not red.
        SettingsBasePreferenceActivity.rewardWasUsed();
        click(settings, "key_pref_colors_green");
        assertEquals("key_pref_colors_multicolor", prefs.getString("pref_christmas_tree_color", null));
    }

    @Test
    public void openingAScreenIsNoChangeForTheRewardGate() {
        // Writes the free defaults first. Opening the music screen alone must then leave the song
        // flags on and show no toast.
        ChristmasWallpaperService.migratePreferences(RuntimeEnvironment.getApplication(), prefs, true);
        Settings settings = start();
        settings.openPreferenceScreen(Settings.ScreenId.CHRISTMAS_MUSIC);
        assertTrue(prefs.getBoolean("key_pref_screen_music_song_4", true));
        assertTrue(prefs.getBoolean("key_pref_screen_music_song_8", true));
        assertEquals(null, ShadowToast.getLatestToast());
    }

    private static AlertDialog openSlider(Settings settings, String key) {
        click(settings, key);
        // The slider preference shows an AlertDialog, and ShadowDialog returns the latest one
        // shown.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void colourSliderShowsValueAndColourAndSavesOnOk() {
        Settings settings = start();
        settings.openPreferenceScreen(Settings.ScreenId.ADVANCED_FIXED_COLOR);
        AlertDialog dialog = openSlider(settings, "key_preference_depth_color");
        assertEquals("Custom colour", shadowOf(dialog).getTitle().toString());
        TextView value = dialog.findViewById(R.id.current_value);
        // With nothing stored, the slider starts at 180.
        assertEquals("180", value.getText().toString());
        ((SeekBar) dialog.findViewById(R.id.seek_bar)).setProgress(20);
        assertEquals("20", value.getText().toString());
        // Moving the bar updates the number and the preview colour at once: position 20 shows
        // ColorTable.colors[20].
        assertEquals(ColorTable.colors[20], ((ColorDrawable) dialog.findViewById(R.id.color_view).getBackground()).getColor());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the save posted by OK run before the file is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, prefs.getInt("key_preference_depth_color", -1));
        // The saved value is appended to the preference title.
        assertEquals("Custom colour: 20", settings.findPreference("key_preference_depth_color").getTitle().toString());
    }

    @Test
    public void sliderSavesOnlyOnOk() {
        Settings settings = start();
        settings.openPreferenceScreen(Settings.ScreenId.SIZE_AND_POS);
        AlertDialog dialog = openSlider(settings, "key_preference_clk_pos_y");
        SeekBar bar = dialog.findViewById(R.id.seek_bar);
        assertEquals(28, bar.getProgress()); // -22 on a slider from -50
        bar.setProgress(10);
        // Cancel after moving the bar to 10 must write nothing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // contains is false: no value at all is written for the key.
        assertFalse(prefs.contains("key_preference_clk_pos_y"));
    }

    @Test
    public void exclusiveGroupWritesBaseKeyAndBooleans() {
        Settings settings = start();
        settings.onRewardEarned();
        click(settings, "pref_christmas_tree_type");
        click(settings, "key_pref_tree_3");
        // A second tap on the chosen tree keeps it chosen rather than clearing it.
        click(settings, "key_pref_tree_3");
        assertEquals("key_pref_tree_3", prefs.getString("pref_christmas_tree_type", null));
        for (int i = 1; i <= 6; i++) {
            // The default i != 3 makes a missing flag fail. Only tree 3's flag is true, and the
            // checkboxes match.
            assertEquals(i == 3, prefs.getBoolean("key_pref_tree_" + i, i != 3));
            assertEquals(i == 3, checked(settings, "key_pref_tree_" + i));
        }
        // a fixed colour sets the brightness of the colour chosen, not of the one left
        settings.openPreferenceScreen(Settings.ScreenId.COLORS_FIXED);
        click(settings, "key_pref_colors_fixed_violet");
        // Violet's brightness is 75.
        assertEquals(75, prefs.getInt("key_preference_depth_brightness", 0));
        click(settings, "key_pref_colors_fixed_red");
        assertEquals("key_pref_colors_fixed_red", prefs.getString("pref_theme_sel", null));
        assertFalse(prefs.getBoolean("key_pref_colors_fixed_violet", true));
        // Red's brightness of 60 replaces violet's 75.
        assertEquals(60, prefs.getInt("key_preference_depth_brightness", 0));
    }

    @Test
    public void atLeastOneDayColourStaysOn() {
        Settings settings = start();
        settings.openPreferenceScreen(Settings.ScreenId.COLORS_DAY);
        // Tapping these four in order leaves green on and cyan off, so the group keeps at least
        // one colour on.
        for (String colour : new String[]{"yellow", "orange", "cyan", "green"}) click(settings, "pref_key_day_color_" + colour);
        assertTrue(prefs.getBoolean("pref_key_day_color_green", false));
        assertTrue(checked(settings, "pref_key_day_color_green"));
        assertFalse(prefs.getBoolean("pref_key_day_color_cyan", true));
    }

    @Test
    public void datePickerStoresNextYearsDateWhenTheDayHasPassed() {
        Settings settings = start();
        click(settings, "key_pref_countdown_date");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // With nothing stored, the picker opens in December (month 11).
        assertEquals(11, picker.getDatePicker().getMonth());
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        int year = yesterday.get(Calendar.YEAR), month = yesterday.get(Calendar.MONTH), day = yesterday.get(Calendar.DAY_OF_MONTH);
        // onDateSet is called directly with yesterday's date, as if the user had picked it.
        settings.onDateSet(picker.getDatePicker(), year, month, day);
        // A picked date that has already passed is stored for the following year; month and day
        // are stored as picked.
        assertEquals(year + 1, prefs.getInt("pref_key_countdown_year", 0));
        assertEquals(month, prefs.getInt("pref_key_countdown_0_month", -1));
        assertEquals(day, prefs.getInt("pref_key_countdown_0_day", -1));
        yesterday.set(Calendar.YEAR, year + 1);
        assertEquals(DateFormat.getDateInstance(DateFormat.FULL).format(yesterday.getTime()), summary(settings, "key_pref_countdown_date"));
        // a stored year that has since passed gives way to the next occurrence
        prefs.edit().putInt("pref_key_countdown_year", year).commit();
        // Announcing the change recomputes the summary. The stored year has passed, so it shows
        // next year's date again.
        settings.onSharedPreferenceChanged(prefs, "key_pref_countdown_date");
        assertEquals(DateFormat.getDateInstance(DateFormat.FULL).format(yesterday.getTime()), summary(settings, "key_pref_countdown_date"));
    }

    @Test
    public void thePresetsCountToTheirNextDateWhateverYearWasPicked() {
        Calendar christmas = Calendar.getInstance();
        // From 26 December on, the next Christmas falls in the next year; on the 25th itself it is
        // today.
        if (christmas.get(Calendar.MONTH) == 11 && christmas.get(Calendar.DAY_OF_MONTH) > 25) christmas.add(Calendar.YEAR, 1);
        christmas.set(Calendar.MONTH, 11);
        christmas.set(Calendar.DAY_OF_MONTH, 25);
        for (Class<? extends PreferenceActivity> type : Arrays.asList(Settings.class, com.norlano.lw.clockdown.lite.gle.Settings.class)) {
            // A year three ahead is stored before each activity starts, because the previous run
            // may have rewritten it.
            prefs.edit().putInt("pref_key_countdown_year", christmas.get(Calendar.YEAR) + 3).commit();
            PreferenceActivity settings = start(type, null);
            // Either activity counts the Christmas preset to the next 25 December, whatever year
            // was stored.
            click(settings, "pref_key_christmasdetail");
            assertEquals(type.getName(), DateFormat.getDateInstance(DateFormat.FULL).format(christmas.getTime()), summary(settings, "key_pref_countdown_date"));
        }
    }

    @Test
    public void christmasNewYearSwitchSetsDayMonthAndName() {
        Settings settings = start();
        // Choosing New Year unticks the Christmas preset and stores 1 January (day 1, month 0)
        // with the New Year name.
        click(settings, "pref_key_newyear_enabled");
        assertFalse(prefs.getBoolean("pref_key_christmasdetail", true));
        assertFalse(checked(settings, "pref_key_christmasdetail"));
        assertEquals(1, prefs.getInt("pref_key_countdown_0_day", 0));
        assertEquals(0, prefs.getInt("pref_key_countdown_0_month", -1));
        assertEquals("New Year countdown", summary(settings, "pref_key_countdown_0_name"));
        click(settings, "pref_key_christmasdetail");
        click(settings, "pref_key_christmasdetail");
        // After two taps the Christmas preset is on and New Year is off, with 25 December (month
        // 11) and the Christmas name.
        assertTrue(prefs.getBoolean("pref_key_christmasdetail", false));
        assertFalse(prefs.getBoolean("pref_key_newyear_enabled", true));
        assertEquals(25, prefs.getInt("pref_key_countdown_0_day", 0));
        assertEquals(11, prefs.getInt("pref_key_countdown_0_month", -1));
        assertEquals("Christmas countdown", prefs.getString("pref_key_countdown_0_name", null));
    }
}
