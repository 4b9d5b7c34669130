/*
 * Builds a multi-screen settings activity for a Christmas or New Year countdown on top of
 * SettingsBasePreferenceActivity, which owns mPrefs and the screen machinery used here. initUI
 * registers each sub-screen's XML, the reward-gated preferences, the promo rows and the keys whose
 * summaries are kept current. initScreen then loads the option keys for picker-style screens into
 * mPrefKeysArray and mBasePrefKey, which onPreferenceTreeClick later reads when a row is tapped.
 * The countdown target is stored as separate day, 0-based month and optional year ints, written
 * either by the date picker or by choosing the Christmas or New Year option. updateSummary turns
 * those ints back into a full, locale-formatted date.
 */
package com.norlano.lw.christmascountdown.gle;

import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.widget.DatePicker;

import com.norlano.lw.christmascountdown.gle.ads.AdsManager;
import com.norlano.lw.clockdown.lite.gle.R;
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
 * Acts as the OnDateSetListener for its own date picker, so the chosen date returns through
 * onDateSet.
 */
public class Settings extends SettingsBasePreferenceActivity implements
        DatePickerDialog.OnDateSetListener {

    /**
     * Identifies each sub-screen. These values key the SettingAction and PreferenceKey entries in
     * initUI and are passed to openPreferenceScreen and compared with getCurrentPreferenceScreen.
     */
    public enum ScreenId {
        MAIN,
        COLORS, TREE_COLORS, TREE_TYPE,
        SIZE_AND_POS,
        CHRISTMAS_MUSIC,
        ADVANCED,
        ADVANCED_DAYNIGHT,
        ADVANCED_FIXED_COLOR,
        COLORS_DAY, COLORS_NIGHT, COLORS_FIXED,
        COLORS_NEWYEAR,
        POS_NEW_YEAR,
        NEWYEAR_COLORS
    }

    /**
     * Sections of the main screen, used only in the SettingIntentExtra entries of the MAIN action.
     */
    public enum MainSection {
        COLORS,
        COUNTDOWN,
        POSITION,
        MUSIC
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Opens the picker on the stored countdown day and month, in its next occurrence, and limits
     * the selectable range to about one year from now.
     */
    private void showCustomDialog() {
        int day, year, month;
        // Process to get Current Date
        Calendar c = Calendar.getInstance();
        // Only the current year is read from c; its time of day stays "now" and is reused below as
        // the picker's minimum.
        year = c.get(Calendar.YEAR);
        // The stored month is 0-based as Calendar uses it, so the default 11 is December.
        month = mPrefs.getInt("pref_key_countdown_0_month", 11);
        day = mPrefs.getInt("pref_key_countdown_0_day", 25);

        Calendar currentDate = Calendar.getInstance();
        Calendar christmasDate = Calendar.getInstance();
        // Comparing against 23:59:59 keeps the target day itself in the current year until it
        // ends. For example, with December 25 stored, the picker opens in the current year on
        // December 25 but in the next year from December 26.
        christmasDate.set(year, month, day, 23, 59, 59);

        // compareTo is positive only when now is later than the end of the target day.
        if (currentDate.compareTo(christmasDate) >= 1) {
            year = year + 1;
        }
        DatePickerDialog datePickerDialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            datePickerDialog = new DatePickerDialog(this, this, year, month, day);
        } else {
            datePickerDialog = new DatePickerDialog(this, this, year, month, day);
        }

        // Allow dates from today up to one year and one day ahead
        DatePicker dp = datePickerDialog.getDatePicker();
        // The minimum must be read before c is shifted below, because both limits come from the
        // same Calendar object.
        dp.setMinDate(c.getTimeInMillis());
        // The default lenient Calendar rolls an overflowing day into the next month, so a day
        // after January 31 becomes February 1.
        c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) + 1);
        // With today on March 10, the maximum becomes March 11 of next year, at the current time
        // of day.
        c.set(Calendar.YEAR, c.get(Calendar.YEAR) + 1);
        dp.setMaxDate(c.getTimeInMillis());

        datePickerDialog.show();
    }


    @Override
    protected AdsHelperInterface getAdsHelper() {
        // A new AdsManager for the settings screen is created on each call.
        return new AdsManager(this, AdsHelperInterface.AdScreen.SETTINGS);
    }

    @Override
    protected FlavorConfigBase getFlavorConfig() {
        // A new flavor config bound to this activity is created on each call.
        return new ChristmasCountdownFlavorConfig(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initUI() {

        // Registers the preferences the base class treats as reward-gated. The constructor
        // arguments are passed through unchanged, and their meaning is defined by
        // RewardPreference.
        setRewardPreferences(new RewardPreference[]{
                new RewardPreference("key_pref_colors_", "pref_christmas_tree_color", "key_pref_colors_multicolor", "fixed_", null),
                new RewardPreference("key_pref_tree_", "pref_christmas_tree_type", "key_pref_tree_1"),
                new RewardPreference("key_pref_colors_fixed_", "pref_theme_sel", "key_pref_colors_fixed_blue"),
                new RewardPreference("key_pref_screen_music_song_", "key_pref_screen_music_song_0", true),
                new RewardPreference("pref_key_christmasdetailposition", "0", 9),
                new RewardPreference("key_preference_clk_scale", 70, 21),
                new RewardPreference("pref_key_snowflake", false),
                new RewardPreference("pref_newyeartexture", "1", 34),
        });

        // Maps each ScreenId to its preference XML. Only MAIN carries intent extras, one per
        // MainSection, and openPreferenceScreen with any other ScreenId would have no entry here.
        mSettingActions = new SettingAction[]{

                new SettingAction(
                        ScreenId.MAIN,
                        R.xml.preference_settings,
                        new SettingIntentExtra[]{
                                new SettingIntentExtra(MainSection.COLORS, 0, 4),
                                new SettingIntentExtra(MainSection.COUNTDOWN, 10, -1),
                                new SettingIntentExtra(MainSection.POSITION, 0, 5),
                                new SettingIntentExtra(MainSection.MUSIC, 6, -1)
                        }
                ),
                new SettingAction(
                        ScreenId.COLORS,
                        R.xml.preference_colors,
                        new SettingIntentExtra[]{}
                ),
                new SettingAction(
                        ScreenId.COLORS_NEWYEAR,
                        R.xml.preference_colors_new_year,
                        new SettingIntentExtra[]{}
                ),
                new SettingAction(
                        ScreenId.TREE_COLORS,
                        R.xml.preference_tree_colors,
                        new SettingIntentExtra[]{}
                ),
                new SettingAction(
                        ScreenId.TREE_TYPE,
                        R.xml.preference_trees,
                        new SettingIntentExtra[]{}
                ),
                new SettingAction(
                        ScreenId.NEWYEAR_COLORS,
                        R.xml.preference_newyear_colors,
                        new SettingIntentExtra[]{}
                ),
                new SettingAction(
                        ScreenId.SIZE_AND_POS,
                        R.xml.preference_size_and_pos,
                        new SettingIntentExtra[]{}
                ),
                new SettingAction(
                        ScreenId.POS_NEW_YEAR,
                        R.xml.preference_size_and_pos_new_year,
                        new SettingIntentExtra[]{}
                ),
                new SettingAction(
                        ScreenId.CHRISTMAS_MUSIC,
                        R.xml.preference_music,
                        new SettingIntentExtra[]{}
                ),
                new SettingAction(
                        ScreenId.ADVANCED,
                        R.xml.preference_advanced,
                        new SettingIntentExtra[]{}
                ),
                new SettingAction(
                        ScreenId.ADVANCED_DAYNIGHT,
                        R.xml.preference_advanced_daynight,
                        new SettingIntentExtra[]{}
                ),
                new SettingAction(
                        ScreenId.ADVANCED_FIXED_COLOR,
                        R.xml.preference_advanced_fixed_color,
                        new SettingIntentExtra[]{}
                ),
                new SettingAction(
                        ScreenId.COLORS_DAY,
                        R.xml.preference_scene_colors_day,
                        new SettingIntentExtra[]{}
                ),
                new SettingAction(
                        ScreenId.COLORS_NIGHT,
                        R.xml.preference_scene_colors_night,
                        new SettingIntentExtra[]{}
                ),
                new SettingAction(
                        ScreenId.COLORS_FIXED,
                        R.xml.preference_scene_colors,
                        new SettingIntentExtra[]{}
                )

        };

        // Both promo rows list a single app twice, once per slot.
        PromoAppsHelper.AppName apps[] = new PromoAppsHelper.AppName[]{
                PromoAppsHelper.AppName.NEW_YEAR_COUNTDOWN,
                PromoAppsHelper.AppName.NEW_YEAR_COUNTDOWN
        };
        mFeaturedFreeAppsFirstRow = apps;

        apps = new PromoAppsHelper.AppName[]{
                PromoAppsHelper.AppName.NEW_YEAR_FIREWORKS,
                PromoAppsHelper.AppName.NEW_YEAR_FIREWORKS
        };

        mFeaturedFreeAppsSecondRow = apps;

        // Lists, for each screen, the keys handed to the base class for summary updates, and
        // updateSummary handles them by key name. The same key may appear under several screens,
        // such as the brightness and tree color keys on both colors screens and pref_theme_sel on
        // two screens.
        mPreferenceKeysToUpdateArrayList = new ArrayList<PreferenceKey>() {
            {
                add(new PreferenceKey(ScreenId.MAIN, "key_pref_countdown_date", true, false));
                add(new PreferenceKey(ScreenId.MAIN, "pref_key_countdown_0_name", true, false));
                add(new PreferenceKey(ScreenId.MAIN, "pref_key_newyear_number", true, false));

                add(new PreferenceKey(ScreenId.MAIN, "pref_key_gesture", true, false));
                add(new PreferenceKey(ScreenId.MAIN, "pref_christmassnowflakesize", true, false));
                add(new PreferenceKey(ScreenId.MAIN, "pref_newyeartexture", true, false));
                // The tree type key is taken from a string resource, matching the resource-based
                // comparison at the end of updateSummary.
                add(new PreferenceKey(ScreenId.MAIN, getString(R.string.pref_christmas_tree_type), true, false));

                add(new PreferenceKey(ScreenId.COLORS, "pref_christmasdetail_brightness", true, false));
                add(new PreferenceKey(ScreenId.COLORS, "pref_christmas_tree_color", true, false));

                add(new PreferenceKey(ScreenId.COLORS_NEWYEAR, "pref_christmasdetail_brightness", true, false));
                add(new PreferenceKey(ScreenId.COLORS_NEWYEAR, "pref_christmas_tree_color", true, false));

                add(new PreferenceKey(ScreenId.SIZE_AND_POS, "pref_christmastreesize", true, false));
                add(new PreferenceKey(ScreenId.SIZE_AND_POS, "pref_key_christmasdetailposition", true, true));

                add(new PreferenceKey(ScreenId.COLORS_FIXED, "pref_theme_sel", true, false));
                add(new PreferenceKey(ScreenId.ADVANCED_FIXED_COLOR, "pref_theme_sel", true, false));
                add(new PreferenceKey(ScreenId.ADVANCED_FIXED_COLOR, "pref_key_scene_feq", true, false));
                add(new PreferenceKey(ScreenId.ADVANCED, "pref_light_scrollmode", true, false));
            }
        };


    }


    @Override
    public void initScreen(SettingAction action) {

        // Each picker screen loads its option keys and sets the key they are saved under and its
        // default, then marks the stored option as checked. The index of the stored option is kept
        // so the list can scroll to it.
        if (action.mPreferenceScreen == ScreenId.TREE_TYPE) {
            mPrefKeysArray = AttributesHelper.getArrayResourcesStringValues(this, R.array.resources_tree_types_keys);
            mBasePrefKey = "pref_christmas_tree_type";
            mBaseDefaultValue = "key_pref_tree_1";
            String selectedKey = mPrefs.getString(mBasePrefKey, mBaseDefaultValue);
            // If the stored key is not in the array, neither mAutoScrollIndex nor mAutoScroll is
            // assigned here, so both keep their earlier values.
            for (int i = 0; i < mPrefKeysArray.length; i++) {
                if (mPrefKeysArray[i].equals(selectedKey)) {
                    mAutoScrollIndex = i;
                    mAutoScroll = true;
                    break;
                }
            }
            // Checks the stored option within the group. Later taps on this screen go through the
            // same call in onPreferenceTreeClick, using the fields set just above.
            refreshCheckGroupPreference(mPrefKeysArray, selectedKey, mBasePrefKey);

        } else if (action.mPreferenceScreen == ScreenId.TREE_COLORS || action.mPreferenceScreen == ScreenId.NEWYEAR_COLORS) {
            mPrefKeysArray = AttributesHelper.getArrayResourcesStringValues(this, R.array.resources_tree_colors_free_keys);
            mBasePrefKey = "pref_christmas_tree_color";
            mBaseDefaultValue = getString(R.string.key_pref_colors_multicolor);
            String selectedKey = mPrefs.getString(mBasePrefKey, mBaseDefaultValue);
            for (int i = 0; i < mPrefKeysArray.length; i++) {
                if (mPrefKeysArray[i].equals(selectedKey)) {
                    mAutoScrollIndex = i;
                    mAutoScroll = true;
                    break;
                }
            }
            refreshCheckGroupPreference(mPrefKeysArray, selectedKey, mBasePrefKey);

        } else if (action.mPreferenceScreen == ScreenId.COLORS_FIXED) {
            // The fixed colors list and its default come from the shared UI library's resources,
            // not from this app's R.
            mPrefKeysArray = AttributesHelper.getArrayResourcesStringValues(this, com.norlano.ui.R.array.resources_colors_fixed_keys);
            mBasePrefKey = "pref_theme_sel";
            mBaseDefaultValue = getString(com.norlano.ui.R.string.key_pref_colors_fixed_orange);
            String selectedKey = mPrefs.getString(mBasePrefKey, mBaseDefaultValue);
            for (int i = 0; i < mPrefKeysArray.length; i++) {
                if (mPrefKeysArray[i].equals(selectedKey)) {
                    mAutoScrollIndex = i;
                    mAutoScroll = true;
                    break;
                }
            }
            refreshCheckGroupPreference(mPrefKeysArray, selectedKey, mBasePrefKey);
        } else if (action.mPreferenceScreen == ScreenId.COLORS_DAY) {
            mPrefKeysArray = AttributesHelper.getArrayResourcesStringValues(this, R.array.resources_colors_day_keys);
            // The day flags are the exact inverse of the night flags below, and each array has
            // seven entries. They are handed, with the key array, to verifyAlmostOneCheckIsActive
            // when a day or night color is tapped.
            mPrefKeysArrayDefaultValues = new boolean[]{false, true, true, false, false, true, true};
        } else if (action.mPreferenceScreen == ScreenId.COLORS_NIGHT) {
            mPrefKeysArray = AttributesHelper.getArrayResourcesStringValues(this, R.array.resources_colors_night_keys);
            mPrefKeysArrayDefaultValues = new boolean[]{true, false, false, true, true, false, false};
        }
    }

    @Override
    public void onPreferenceTreeClick(String preference) {


        if (preference.equalsIgnoreCase("key_screen_colors_tree")) {
            openPreferenceScreen(ScreenId.COLORS);
        } else if (preference.equalsIgnoreCase("key_screen_colors_newyear")) {
            openPreferenceScreen(ScreenId.COLORS_NEWYEAR);
        } else if (preference.equalsIgnoreCase("pref_christmas_tree_type")) {
            openPreferenceScreen(ScreenId.TREE_TYPE);
        } else if (preference.equalsIgnoreCase("pref_christmas_tree_color") && getCurrentPreferenceScreen() == ScreenId.COLORS) {
            openPreferenceScreen(ScreenId.TREE_COLORS);
        } else if (preference.equalsIgnoreCase("pref_christmas_tree_color") && getCurrentPreferenceScreen() == ScreenId.COLORS_NEWYEAR) {
            openPreferenceScreen(ScreenId.NEWYEAR_COLORS);
        } else if (preference.equalsIgnoreCase("key_screen_size_and_pos")) {
            openPreferenceScreen(ScreenId.SIZE_AND_POS);
        } else if (preference.equalsIgnoreCase("key_screen_size_and_pos_newyear")) {
            openPreferenceScreen(ScreenId.POS_NEW_YEAR);
        } else if (preference.equalsIgnoreCase("key_pref_screen_music_songs")) {
            openPreferenceScreen(ScreenId.CHRISTMAS_MUSIC);
        } else if (preference.equalsIgnoreCase("pref_screen_advanced")) {
            openPreferenceScreen(ScreenId.ADVANCED);
        } else if (preference.equalsIgnoreCase("pref_theme_sel")) {
            openPreferenceScreen(ScreenId.COLORS_FIXED);
        } else if (preference.equalsIgnoreCase("pref_screen_advanced_fixed_color")) {
            openPreferenceScreen(ScreenId.ADVANCED_FIXED_COLOR);
        } else if (preference.equalsIgnoreCase("pref_screen_daynight")) {
            openPreferenceScreen(ScreenId.ADVANCED_DAYNIGHT);
        } else if (preference.equalsIgnoreCase("pref_screen_daycolors")) {
            openPreferenceScreen(ScreenId.COLORS_DAY);
        } else if (preference.equalsIgnoreCase("pref_screen_nightcolors")) {
            openPreferenceScreen(ScreenId.COLORS_NIGHT);
        } else if ((getCurrentPreferenceScreen() == ScreenId.TREE_COLORS
                || getCurrentPreferenceScreen() == ScreenId.COLORS_FIXED
                || getCurrentPreferenceScreen() == ScreenId.NEWYEAR_COLORS
                || getCurrentPreferenceScreen() == ScreenId.COLORS_NEWYEAR) && preference.contains("key_pref_colors_")) {
            refreshCheckGroupPreference(mPrefKeysArray, preference, mBasePrefKey);

        } else if (getCurrentPreferenceScreen() == ScreenId.TREE_TYPE) {
            refreshCheckGroupPreference(mPrefKeysArray, preference, mBasePrefKey);
        } else if (preference.equals("pref_key_christmasdetail") || preference.equals("pref_key_newyear_enabled")) {
            // Checking one countdown type unchecks the other, as the group is made mutually
            // exclusive.
            verifyCheckboxGroup(preference, new String[]{"pref_key_christmasdetail", "pref_key_newyear_enabled"}, true);
            SharedPreferences.Editor editor;
            // Choosing a countdown type overwrites the stored target: December 25 for the
            // Christmas option, January 1 (month 0) for the New Year option, in its next
            // occurrence, so a picked year is dropped. The summaries are then refreshed by hand
            // because the change is made from code.
            if (preference.equals("pref_key_christmasdetail")) {
                editor = mPrefs.edit();
                editor.putInt("pref_key_countdown_0_day", 25);
                editor.putInt("pref_key_countdown_0_month", 11);
                editor.remove("pref_key_countdown_year");
                editor.putString("pref_key_countdown_0_name", getString(R.string.countdown_name));
                editor.commit();
                onSharedPreferenceChanged(mPrefs, "key_pref_countdown_date");
                onSharedPreferenceChanged(mPrefs, "pref_key_countdown_0_name");
            } else if (preference.equals("pref_key_newyear_enabled")) {
                editor = mPrefs.edit();
                editor.putInt("pref_key_countdown_0_day", 1);
                editor.putInt("pref_key_countdown_0_month", 0);
                editor.remove("pref_key_countdown_year");
                editor.putString("pref_key_countdown_0_name", getString(R.string.countdown_name_new_year));
                editor.commit();
                onSharedPreferenceChanged(mPrefs, "key_pref_countdown_date");
                onSharedPreferenceChanged(mPrefs, "pref_key_countdown_0_name");
            }


        } else if (preference.equalsIgnoreCase("key_pref_countdown_date")) {
            // The date row opens the picker instead of a stock preference dialog.
            showCustomDialog();
        } else if (preference.equals("pref_key_fixed_scene_color_enable") || preference.equals("pref_key_daynight_enable")) {
            // Fixed scene color and day/night mode are kept as a mutually exclusive pair.
            verifyCheckboxGroup(preference, new String[]{"pref_key_fixed_scene_color_enable", "pref_key_daynight_enable"}, true);
        } else if (getCurrentPreferenceScreen() == ScreenId.COLORS_DAY && preference.contains("pref_key_day_color_")) {
            // The stored defaults from initScreen go along with the key array, and the day and
            // night branches share the same check.
            verifyAlmostOneCheckIsActive(preference, mPrefKeysArray, mPrefKeysArrayDefaultValues);
        } else if (getCurrentPreferenceScreen() == ScreenId.COLORS_NIGHT && preference.contains("pref_key_night_color_")) {
            verifyAlmostOneCheckIsActive(preference, mPrefKeysArray, mPrefKeysArrayDefaultValues);
        } else if (preference.equals("pref_key_fixed_scene_color_predefined") || preference.equals("pref_key_fixed_scene_color_random")
                || preference.equals("pref_key_fixed_scene_color_custom")) {
            // Predefined, random and custom fixed colors form a three-way exclusive group.
            verifyCheckboxGroup(preference, new String[]{"pref_key_fixed_scene_color_predefined", "pref_key_fixed_scene_color_random", "pref_key_fixed_scene_color_custom"}, true);
        } else {
            return;
        }


    }

    /**
     * Stores the picked date as the countdown target. monthOfYear is 0-based, the same as the
     * stored month.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        Calendar currentDate = Calendar.getInstance();
        Calendar christmasDate = Calendar.getInstance();
        // Only the date fields are set, so christmasDate keeps the current time of day. A picked
        // date earlier than today is therefore pushed one year ahead before it is saved.
        christmasDate.set(year, monthOfYear, dayOfMonth);

        if (currentDate.compareTo(christmasDate) >= 1) {
            year = year + 1;
        }

        // Unlike the Christmas and New Year options, the picker also saves an explicit year, which
        // updateSummary prefers while it is not in the past.
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt("pref_key_countdown_year", year);
        editor.putInt("pref_key_countdown_0_month", monthOfYear);
        editor.putInt("pref_key_countdown_0_day", dayOfMonth);
        editor.commit();
        // Passes the display key rather than the three int keys, so the date summary is rebuilt
        // from the values just committed.
        onSharedPreferenceChanged(mPrefs, "key_pref_countdown_date");
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Base handling runs first, then a fixed color key also sets the depth brightness that
        // goes with it.
        super.onSharedPreferenceChanged(prefs, key);
        if (key.contains("key_pref_colors_fixed_")) {
            SharedPreferences.Editor editor = mPrefs.edit();
            int brightness;
            // Blue and violet get 75 and every other fixed color gets 60. The value is committed
            // at once, so it is stored before this method returns.
            if (key.equals("key_pref_colors_fixed_blue") || key.equals("key_pref_colors_fixed_violet")) {
                brightness = 75;
                editor.putInt("key_preference_depth_brightness", brightness);
            } else if (key.contains("key_pref_colors_fixed_")) {
                brightness = 60;// brightness for the other fixed colors
                editor.putInt("key_preference_depth_brightness", brightness);
            }
            editor.commit();
        }

    }


    /**
     * Shows the label matching the stored value of a list preference. The default value is looked
     * up as a string resource named after the key plus "_defaultvalue".
     */
    @Override
    protected void setSelectedEntryOnSummary(String preferenceKey,
                                             int labelsResource, int valuesResource) {
        // Look up the default value resource by preference key name
        int defaultValueKeyId = this.getResources().getIdentifier(preferenceKey + "_defaultvalue", "string",
                this.getPackageName());

        String[] labels = AttributesHelper.getArrayResourcesStringValues(this, labelsResource);
        String[] values = AttributesHelper.getArrayResourcesStringValues(this, valuesResource);

        String storedValue = mPrefs.getString(preferenceKey, getString(defaultValueKeyId));
        // If the stored value is not among the values, index stays 0 and the first label is shown.
        // For example, with values 0, 1, 2 and a stored "2", labels[2] is shown.
        int index = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(storedValue)) {
                index = i;
                break;
            }
        }
        String label = labels[index];

        Preference pref = findPreference(preferenceKey);
        // findPreference returns null when the key is not on the shown screen, so this line needs
        // the preference to be present.
        pref.setSummary(label);
    }


    @Override
    public void updateSummary(PreferenceKey preferenceKey) {
        super.updateSummary(preferenceKey);

        String key = preferenceKey.mPreferenceKey;
        Preference pref = preferenceKey.mPreference;

        try {
            if (key.equals("key_pref_countdown_date")) {
                pref = findPreference(key);

                Calendar countdownDate = Calendar.getInstance();
                Calendar currentDate = Calendar.getInstance();
                // For example, with December 25 stored and today December 30, the target year
                // becomes next year.
                int year = currentDate.get(Calendar.YEAR);
                // The year is chosen by the same rollover rule as the picker, but countdownDate keeps
                // the current time of day. A stored pref_key_countdown_year then takes precedence over
                // this computed year while it is not already past.
                countdownDate.set(year,
                        mPrefs.getInt("pref_key_countdown_0_month", 11),
                        mPrefs.getInt("pref_key_countdown_0_day", 25));
                // This comparison includes the time of day, because countdownDate kept the current
                // time from getInstance.
                if (currentDate.compareTo(countdownDate) >= 1) {
                    year = year + 1;
                }
                // Using the larger value means a stored year that has already passed is ignored in
                // favour of the computed one.
                countdownDate.set(Math.max(mPrefs.getInt("pref_key_countdown_year", year), year),
                        mPrefs.getInt("pref_key_countdown_0_month", 11),
                        mPrefs.getInt("pref_key_countdown_0_day", 25));
                // A FULL date style uses the default locale, including the weekday and month name.
                DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL);
                Date date = new Date();
                date.setTime(countdownDate.getTimeInMillis());
                String label = dateFormat.format(date);
                pref.setSummary(label);
            } else if (key.equals("pref_key_countdown_0_name")) {
                pref = findPreference(key);
                // An unset name shows as an empty summary.
                pref.setSummary(mPrefs.getString("pref_key_countdown_0_name", ""));
            } else if (key.equals("pref_christmastreesize")) {
                // The single-array overload is used here with the snowflake size entries.
                setSelectedEntryOnSummary(key, R.array.entries_list_preference_christmassnowflakesize);
            } else if (key.equals("pref_key_christmasdetailposition")) {
                // Position and scene frequency pass separate label and value arrays to the
                // three-argument override above.
                setSelectedEntryOnSummary(key, R.array.entries_list_preference_christmasdetailposition_modes, R.array.entriesvalues_list_preference_christmasdetailposition_modes);
            } else if (key.equals("pref_christmassnowflakesize")) {
                setSelectedEntryOnSummary(key, R.array.entries_list_preference_christmassnowflakesize);
            } else if (key.equals("pref_newyeartexture")) {
                setSelectedEntryOnSummary(key, R.array.entries_list_preference_newyeartexture);
            } else if (key.equals("pref_key_newyear_number")) {
                setSelectedEntryOnSummary(key, R.array.entries_list_preference_newyear);
            } else if (key.equals("pref_christmasdetail_brightness")) {
                setSelectedEntryOnSummary(key, R.array.entries_list_preference_tree_brightness);
            } else if (key.equals(getString(R.string.pref_key_gesture))) {
                setSelectedEntryOnSummary(key, R.array.entries_list_preference_gestures);
            } else if (key.equalsIgnoreCase("pref_christmas_tree_color")) {
                // Color and theme selections are shown as images, so their ScreenImageSelected
                // view is refreshed instead of setting a text summary.
                pref = findPreference("pref_christmas_tree_color");
                ((ScreenImageSelected) pref).refresh();
            } else if (key.equalsIgnoreCase("pref_theme_sel")) {
                pref = findPreference("pref_theme_sel");
                ((ScreenImageSelected) pref).refresh();
            } else if (key.equals("pref_light_scrollmode")) {
                setSelectedEntryOnSummary(key, R.array.entries_list_preference_scroll_modes);
            } else if (key.equals("pref_key_scene_feq")) {
                setSelectedEntryOnSummary(key, R.array.entries_list_preference_scene_frec, R.array.entriesvalues_list_preference_scene_frec);
            } else if (key.equals(getString(R.string.pref_christmas_tree_type))) {
                ((ScreenImageSelected) pref).refresh();
            }
        } catch (Exception e) {
        }


    }


}
