/*
 * Preference activity for a countdown wallpaper. It maps each SettingsScreen value to its XML
 * screen, routes preference taps either to opening a screen or to direct edits, and rebuilds
 * summaries for the keys registered in initUI. The countdown target is kept in mPrefs as a month,
 * a day and an optional year, written by the date picker or by the Christmas and New Year presets.
 * Each writer then reports a change under key_pref_countdown_date so updateSummary redraws the
 * date. initScreen must run for a color list screen before its option taps, since those taps reuse
 * the key array and base key it stores.
 */
package com.norlano.lw.clockdown.lite.gle;

import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.widget.DatePicker;

import com.norlano.lw.clockdown.lite.gle.ads.AdsManager;
import com.norlano.ui.SettingsBasePreferenceActivity;
import com.norlano.ui.ads.AdsHelperInterface;
import com.norlano.ui.flavor.FlavorConfigBase;
import com.norlano.ui.preferences.AttributesHelper;
import com.norlano.ui.preferences.ScreenImageSelected;
import com.norlano.ui.promo.PromoAppsHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Also receives the picker's result itself, as the listener passed to DatePickerDialog in
 * showCustomDialog.
 */
public class Settings extends SettingsBasePreferenceActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Screen ids given to SettingAction and openPreferenceScreen; TREE_COLORS and NEWYEAR_COLORS
     * are both color lists reached from the same tree color entry, chosen by which colors screen
     * is current.
     */
    public enum SettingsScreen {
        MAIN,
        COLORS,
        TREE_COLORS,
        SIZE_AND_POS,
        CHRISTMAS_MUSIC,
        ADVANCED,
        COLORS_NEWYEAR,
        POS_NEW_YEAR,
        NEWYEAR_COLORS,
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Stores the picked date as the countdown target; monthOfYear is zero-based like Calendar, so
     * December arrives and is saved as 11.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar today = Calendar.getInstance();
        Calendar selected_day = Calendar.getInstance();

        // selected_day keeps the time of day from its getInstance call, made just after today's,
        // so picking today's date does not compare as past and is not moved to next year.
        selected_day.set(year, monthOfYear, dayOfMonth);

        // A date already past counts for the next year
        if (today.compareTo(selected_day) >= 1){
            // Example: on 26 Dec 2024, picking 25 Dec 2024 stores year 2025.
            year = year+1;
        }

        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt("pref_key_countdown_year", year);
        editor.putInt("pref_key_countdown_0_month", monthOfYear);
        editor.putInt("pref_key_countdown_0_day", dayOfMonth);
        // commit writes synchronously, so the values are stored before the summary is rebuilt on
        // the next line.
        editor.commit();

        // Reported under the summary key registered for MAIN in initUI rather than the three
        // stored keys, so that summary is redrawn.
        onSharedPreferenceChanged(mPrefs, "key_pref_countdown_date");
    }

    /**
     * Opens the picker on the stored month and day (defaults 11 and 25, that is 25 December) in
     * the next year in which that date has not fully passed.
     */
    private void showCustomDialog(){
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);

        int month = mPrefs.getInt("pref_key_countdown_0_month", 11);
        int day = mPrefs.getInt("pref_key_countdown_0_day", 25);

        Calendar today = Calendar.getInstance();
        Calendar countdownDate = Calendar.getInstance();
        // Setting 23:59:59 makes the whole target day count as upcoming: on 25 Dec itself the
        // picker still opens on this year, and only from 26 Dec does it move to next year.
        countdownDate.set(year, month, day, 23, 59, 59);
        if (today.compareTo(countdownDate) >= 1){
            year = year + 1;
        }

        int sdkVersion = Build.VERSION.SDK_INT;
        DatePickerDialog dialog;
        if(sdkVersion >= 21) {
            dialog = new DatePickerDialog(this, this, year, month, day);
        }else{
            dialog = new DatePickerDialog(this,this, year, month, day);
        }
        if(sdkVersion >= 11) {
            // Allow picking from today up to one year and one day ahead
            DatePicker datePicker = dialog.getDatePicker();
            // The minimum is read from c before c is moved below, so it is the current instant and
            // earlier dates cannot be picked.
            datePicker.setMinDate(c.getTimeInMillis());
            // Calendar is lenient and rolls over month ends: from 31 Dec 2024 this gives 1 Jan
            // 2025, and the year step then makes the maximum 1 Jan 2026.
            c.set(Calendar.DATE, c.get(Calendar.DATE) + 1);
            c.set(Calendar.YEAR, c.get(Calendar.YEAR) + 1);
            datePicker.setMaxDate(c.getTimeInMillis());
        }
        dialog.show();
    }


    /**
     * Only the two tree color list screens need setup here: it loads their option keys, marks the
     * stored choice for auto scroll and refreshes the check marks.
     */
    @Override
    public void initScreen(SettingAction action) {
        Enum preferenceScreen = action.mPreferenceScreen;

        if (preferenceScreen == SettingsScreen.TREE_COLORS
                || preferenceScreen == SettingsScreen.NEWYEAR_COLORS) {
            // mPrefKeysArray and mBasePrefKey stay set after this and are reused by
            // onPreferenceTreeClick when an option on the list is tapped.
            mPrefKeysArray = AttributesHelper.getArrayResourcesStringValues(this, R.array.resources_tree_colors_free_keys);

            mBasePrefKey = "pref_christmas_tree_color";
            mBaseDefaultValue = getString(R.string.key_pref_colors_multicolor);
            String currentPrefKey = mPrefs.getString(mBasePrefKey, mBaseDefaultValue);

            // If no key matches the stored value, mAutoScroll and mAutoScrollIndex keep whatever
            // they held before.
            for (int i = 0; i < mPrefKeysArray.length; i++) {
                if (mPrefKeysArray[i].equals(currentPrefKey)) {
                    mAutoScroll = true;
                    mAutoScrollIndex = i;
                    break;
                }
            }
            refreshCheckGroupPreference(mPrefKeysArray, currentPrefKey, mBasePrefKey);
        }
    }

    /**
     * Fills the tables the base class reads: each SettingsScreen paired with its XML, two rows of
     * featured apps, and the keys whose summaries are kept current on each screen.
     */
    @Override
    public void initUI() {
        mSettingActions = new SettingAction[]{
                new SettingAction(SettingsScreen.MAIN, R.xml.preference_settings),
                new SettingAction(SettingsScreen.COLORS, R.xml.preference_colors),
                new SettingAction(SettingsScreen.COLORS_NEWYEAR, R.xml.preference_colors_new_year),
                new SettingAction(SettingsScreen.TREE_COLORS, R.xml.preference_tree_colors),
                new SettingAction(SettingsScreen.NEWYEAR_COLORS, R.xml.preference_newyear_colors),
                new SettingAction(SettingsScreen.SIZE_AND_POS, R.xml.preference_size_and_pos),
                new SettingAction(SettingsScreen.POS_NEW_YEAR, R.xml.preference_size_and_pos_new_year),
                new SettingAction(SettingsScreen.CHRISTMAS_MUSIC, R.xml.preference_music),
                new SettingAction(SettingsScreen.ADVANCED, R.xml.preference_advanced),
        };

        mFeaturedFreeAppsFirstRow = new PromoAppsHelper.AppName[]{
                PromoAppsHelper.AppName.CHRISTMAS_TIME,
                PromoAppsHelper.AppName.XMAS_3D_TREE
        };

        mFeaturedFreeAppsSecondRow = new PromoAppsHelper.AppName[]{
                PromoAppsHelper.AppName.NEW_YEAR_COUNTDOWN,
                PromoAppsHelper.AppName.NATURE_TREE,
        };

        // The double-brace form builds an anonymous ArrayList subclass and fills it in its
        // instance initializer.
        mPreferenceKeysToUpdateArrayList = new ArrayList<PreferenceKey>() {{
            add(new PreferenceKey(SettingsScreen.MAIN, "key_pref_countdown_date", true, false));
            add(new PreferenceKey(SettingsScreen.MAIN, "pref_key_countdown_0_name", true, false));
            add(new PreferenceKey(SettingsScreen.MAIN, "pref_key_newyear_number", true, false));
            add(new PreferenceKey(SettingsScreen.MAIN, "pref_key_gesture", true, false));

            add(new PreferenceKey(SettingsScreen.COLORS, "pref_christmasdetail_brightness", true, false));
            add(new PreferenceKey(SettingsScreen.COLORS, "pref_christmas_tree_color", true, false));

            // The same two keys are listed again for COLORS_NEWYEAR, since each entry is tied to
            // one screen and that screen shows them too.
            add(new PreferenceKey(SettingsScreen.COLORS_NEWYEAR, "pref_christmasdetail_brightness", true, false));
            add(new PreferenceKey(SettingsScreen.COLORS_NEWYEAR, "pref_christmas_tree_color", true, false));

            add(new PreferenceKey(SettingsScreen.SIZE_AND_POS, "pref_christmastreesize", true, false));
        }};
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected AdsHelperInterface getAdsHelper() {
        return new AdsManager(this, AdsHelperInterface.AdScreen.SETTINGS);
    }

    @Override
    protected FlavorConfigBase getFlavorConfig() {
        return new com.norlano.lw.christmascountdown.gle.ChristmasCountdownFlavorConfig(this);
    }

    /**
     * Runs the base update first, then sets this class's own summaries by key; any exception
     * inside is caught and dropped, so that summary keeps its previous text.
     */
    @Override
    public void updateSummary(PreferenceKey preferenceToUpdate) {
        super.updateSummary(preferenceToUpdate);
        String key = preferenceToUpdate.mPreferenceKey;

        try {
            if (key.equals("key_pref_countdown_date")){
                Preference myPref = findPreference(key);
                Calendar today = Calendar.getInstance();
                Calendar countdownDate = Calendar.getInstance();
                int year = today.get(Calendar.YEAR);
                int month = mPrefs.getInt("pref_key_countdown_0_month", 11);
                int day = mPrefs.getInt("pref_key_countdown_0_day", 25);
                countdownDate.set(year, month, day);
                // countdownDate keeps the time of day it was created with, so on the target day
                // itself the year is not moved on.
                if (today.compareTo(countdownDate) >= 1){
                    // Example: on 26 Dec 2024 with month 11 and day 25 this gives 2025; the max
                    // below then keeps a stored 2026 but replaces a stored 2024.
                    year = year + 1;
                }
                // A stored year wins over the computed one unless that stored date is now in the
                // past.
                year = Math.max(mPrefs.getInt("pref_key_countdown_year", year), year);
                month = mPrefs.getInt("pref_key_countdown_0_month", 11);
                day = mPrefs.getInt("pref_key_countdown_0_day", 25);
                countdownDate.set(year, month, day);
                // FULL style formats the date in the device locale, including the weekday.
                DateFormat dateFormater = DateFormat.getDateInstance(DateFormat.FULL);
                Date date = new Date();
                date.setTime(countdownDate.getTimeInMillis());
                myPref.setSummary(dateFormater.format(date));
            }else if (key.equals("pref_key_countdown_0_name")){
                Preference myPref = findPreference(key);
                myPref.setSummary(mPrefs.getString("pref_key_countdown_0_name", ""));
            }else if (key.equals("pref_christmastreesize")){
                setSelectedEntryOnSummary(key, R.array.entries_list_preference_christmassnowflakesize);
            }else if (key.equals("pref_key_newyear_number")){
                setSelectedEntryOnSummary(key, R.array.entries_list_preference_newyear);
            }else if (key.equals("pref_christmasdetail_brightness")){
                setSelectedEntryOnSummary(key, R.array.entries_list_preference_tree_brightness);
            }else if (key.equals(getString(R.string.pref_key_gesture))){
                setSelectedEntryOnSummary(key, R.array.entries_list_preference_gestures);
            }else if (key.equalsIgnoreCase("pref_christmas_tree_color")) {
                ((ScreenImageSelected) findPreference("pref_christmas_tree_color")).refresh();
            }
        }catch (Exception e){}
    }

    /**
     * Decides what a tap does: navigation keys pick a screen that is opened at the end, while
     * option taps, preset checkboxes and the date entry are handled in place and return early; any
     * other key is ignored.
     */
    @Override
    public void onPreferenceTreeClick(String key) {
        Enum preferenceScreen = null;
        if (key.equalsIgnoreCase("key_screen_colors_tree")) {
            preferenceScreen = SettingsScreen.COLORS;
        }else if (key.equalsIgnoreCase("key_screen_colors_newyear")){
            preferenceScreen = SettingsScreen.COLORS_NEWYEAR;
        }
        else if (key.equalsIgnoreCase("pref_christmas_tree_color")
                && mCurrentPreferenceScreen == SettingsScreen.COLORS){
            preferenceScreen = SettingsScreen.TREE_COLORS;
        }else if (key.equalsIgnoreCase("pref_christmas_tree_color")
                && mCurrentPreferenceScreen == SettingsScreen.COLORS_NEWYEAR){
            preferenceScreen = SettingsScreen.NEWYEAR_COLORS;
        }
        else if (key.equalsIgnoreCase("key_screen_size_and_pos")){
            preferenceScreen = SettingsScreen.SIZE_AND_POS;
        }else if (key.equalsIgnoreCase("key_screen_size_and_pos_newyear")){
            preferenceScreen = SettingsScreen.POS_NEW_YEAR;
        }
        else if (key.equalsIgnoreCase("key_pref_screen_music_songs")){
            preferenceScreen = SettingsScreen.CHRISTMAS_MUSIC;
        }
        else if (key.equalsIgnoreCase("pref_screen_advanced")){
            preferenceScreen = SettingsScreen.ADVANCED;
        }else if (key.contains("key_pref_colors_")){
            refreshCheckGroupPreference(mPrefKeysArray, key, mBasePrefKey);
            return;
        }else if (key.equals("pref_key_fixed_scene_color_enable")){
            alwaysSetChecked(key);
            return;
        }else if (key.equals("pref_key_christmasdetail") || key.equals("pref_key_newyear_enabled")){
            // Christmas and New Year presets share one checkbox group; a tap on either also resets
            // the target date and name.
            verifyCheckboxGroup(key, new String[]{"pref_key_christmasdetail", "pref_key_newyear_enabled"}, true);
            SharedPreferences.Editor editor;
            int stringResId;
            if (key.equals("pref_key_christmasdetail")){
                editor = mPrefs.edit();
                // Month is zero-based: 11 and 25 give 25 December, while the New Year branch
                // stores 0 and 1 for 1 January.
                editor.putInt("pref_key_countdown_0_day", 25);
                editor.putInt("pref_key_countdown_0_month", 11);
                stringResId = R.string.countdown_name;
            }else if(key.equals("pref_key_newyear_enabled")){
                editor = mPrefs.edit();
                editor.putInt("pref_key_countdown_0_day", 1);
                editor.putInt("pref_key_countdown_0_month", 0);
                stringResId = R.string.countdown_name_new_year;
            }else{
                return;
            }
            editor.putString("pref_key_countdown_0_name", getString(stringResId));
            // the preset counts to its next occurrence, so a picked year is dropped
            editor.remove("pref_key_countdown_year");
            editor.commit();
            // Both keys are reported so the date and name summaries registered for MAIN are
            // redrawn.
            onSharedPreferenceChanged(mPrefs, "key_pref_countdown_date");
            onSharedPreferenceChanged(mPrefs, "pref_key_countdown_0_name");
            return;
        }else if (key.equalsIgnoreCase("key_pref_countdown_date")) {
            showCustomDialog();
            return;
        }else{
            return;
        }

        // Reached only from the navigation branches, each of which set preferenceScreen.
        openPreferenceScreen(preferenceScreen);
    }
}
