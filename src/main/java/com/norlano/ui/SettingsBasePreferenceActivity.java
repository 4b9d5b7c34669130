package com.norlano.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.norlano.ui.ads.AdsActionsInterface;
import com.norlano.ui.ads.AdsHelperInterface;
import com.norlano.ui.flavor.FlavorConfigBase;
import com.norlano.ui.preferences.AttributesHelper;
import com.norlano.ui.promo.PromoAppsHelper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A settings activity made of screens (one preference XML each) shown one at a time in the same
 * list. The first SettingAction is the main screen; a sub-screen goes back to the screen it was
 * opened from. Preferences live in the file named after the package, which the wallpaper reads.
 */
public abstract class SettingsBasePreferenceActivity extends AppCompatPreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener, AdsActionsInterface {

    /**
     * Intent extra: the name() of the section enum (of a main-screen SettingIntentExtra) that the
     * main screen opens at.
     */
    public static final String EXTRA_SECTION = "com.norlano.ui.settings.SECTION";

    /** A screen and the preference XML it shows; the extras are the sections of the main screen. */
    public static class SettingAction {
        public final Enum mPreferenceScreen;
        public final int mXmlResource;
        public final SettingIntentExtra[] mIntentExtras;

        public SettingAction(Enum preferenceScreen, int xmlResource, SettingIntentExtra[] intentExtras) {
            mPreferenceScreen = preferenceScreen;
            mXmlResource = xmlResource;
            mIntentExtras = intentExtras;
        }

        public SettingAction(Enum preferenceScreen, int xmlResource) {
            this(preferenceScreen, xmlResource, new SettingIntentExtra[]{});
        }
    }

    /**
     * A section the main screen can be opened at: the list position it scrolls to and the
     * position of the entry it opens (-1: none).
     */
    public static class SettingIntentExtra {
        public final Enum mSection;
        public final int mScrollPosition;
        public final int mOpenPosition;

        public SettingIntentExtra(Enum section, int scrollPosition, int openPosition) {
            mSection = section;
            mScrollPosition = scrollPosition;
            mOpenPosition = openPosition;
        }
    }

    /**
     * A preference of a screen whose summary updateSummary sets when the screen opens and, with
     * updateOnChange, when its value changes. The meaning of the last flag is not known here.
     */
    public static class PreferenceKey {
        public final Enum mPreferenceScreen;
        public final String mPreferenceKey;
        public final boolean mUpdateOnChange;
        public Preference mPreference;

        public PreferenceKey(Enum preferenceScreen, String preferenceKey, boolean updateOnChange, boolean unused) {
            mPreferenceScreen = preferenceScreen;
            mPreferenceKey = preferenceKey;
            mUpdateOnChange = updateOnChange;
        }
    }

    /**
     * A setting that the free version keeps at its free value unless a rewarded ad was watched:
     * a changed value is put back. The numbers some callers pass have no meaning known here.
     */
    public static class RewardPreference {
        final String mPrefix;
        final String mKey;
        final Object mFreeValue;
        final String mExcludedInfix;
        final String[] mOtherFreeKeys;
        final boolean mSwitches;

        private RewardPreference(String prefix, String key, Object freeValue, String excludedInfix,
                                 String[] otherFreeKeys, boolean switches) {
            mPrefix = prefix;
            mKey = key;
            mFreeValue = freeValue;
            mExcludedInfix = excludedInfix;
            mOtherFreeKeys = otherFreeKeys == null ? new String[0] : otherFreeKeys;
            mSwitches = switches;
        }

        /** A group: keys starting with prefix (none containing excludedInfix), the chosen one stored under baseKey. */
        public RewardPreference(String prefix, String baseKey, String freeKey, String excludedInfix, String[] otherFreeKeys) {
            this(prefix, baseKey, freeKey, excludedInfix, otherFreeKeys, false);
        }

        public RewardPreference(String prefix, String baseKey, String freeKey) {
            this(prefix, baseKey, freeKey, null, null, false);
        }

        /** Switches starting with prefix: turning one other than freeKey to lockedValue is locked. */
        public RewardPreference(String prefix, String freeKey, boolean lockedValue) {
            this(prefix, freeKey, !lockedValue, null, null, true);
        }

        public RewardPreference(String key, String freeValue, int unused) {
            this(null, key, freeValue, null, null, false);
        }

        public RewardPreference(String key, int freeValue, int unused) {
            this(null, key, freeValue, null, null, false);
        }

        public RewardPreference(String key, boolean freeValue) {
            this(null, key, freeValue, null, null, false);
        }

        private boolean inGroup(String key) {
            return key.startsWith(mPrefix) && (mExcludedInfix == null || !key.contains(mExcludedInfix));
        }

        /** The free values to write back when the change of key left this setting locked, else null. */
        Map<String, Object> freeValuesFor(SharedPreferences prefs, String key) {
            Map<String, Object> free = new HashMap<>();
            Object stored = prefs.getAll().get(key);
            if (mPrefix == null) {
                if (key.equals(mKey) && !mFreeValue.equals(stored)) free.put(key, mFreeValue);
            } else if (mSwitches) {
                if (key.startsWith(mPrefix) && !key.equals(mKey) && !mFreeValue.equals(stored)) free.put(key, mFreeValue);
            } else if (key.equals(mKey) || inGroup(key)) {
                String chosen = prefs.getString(mKey, (String) mFreeValue);
                if (chosen.equals(mFreeValue) || Arrays.asList(mOtherFreeKeys).contains(chosen)) return null;
                for (String groupKey : prefs.getAll().keySet()) {
                    if (inGroup(groupKey)) free.put(groupKey, false);
                }
                free.put((String) mFreeValue, true);
                free.put(mKey, mFreeValue);
            }
            return free.isEmpty() ? null : free;
        }
    }

    private static boolean sRewardGranted;

    protected SharedPreferences mPrefs;
    protected SettingAction[] mSettingActions;
    protected ArrayList<PreferenceKey> mPreferenceKeysToUpdateArrayList = new ArrayList<>();
    protected PromoAppsHelper.AppName[] mFeaturedFreeAppsFirstRow;
    protected PromoAppsHelper.AppName[] mFeaturedFreeAppsSecondRow;
    /** The keys of the group shown now, its base key and default, and the defaults of its keys. */
    protected String[] mPrefKeysArray;
    protected String mBasePrefKey;
    protected String mBaseDefaultValue;
    protected boolean[] mPrefKeysArrayDefaultValues;
    /** Set by initScreen: scroll the list to this entry once the screen shows. */
    protected boolean mAutoScroll;
    protected int mAutoScrollIndex;
    protected Enum mCurrentPreferenceScreen;

    private RewardPreference[] mRewardPreferences = new RewardPreference[0];
    private final ArrayDeque<Enum> mBackStack = new ArrayDeque<>();
    private FlavorConfigBase mFlavorConfig;
    private AdsHelperInterface mAdsHelper;
    /** Values written while a screen is built (its XML defaults, initScreen) are no user change. */
    private boolean mShowingScreen;
    private final SharedPreferences.OnSharedPreferenceChangeListener mListener =
            (prefs, key) -> { if (!mShowingScreen) onSharedPreferenceChanged(prefs, key); };

    protected abstract AdsHelperInterface getAdsHelper();

    protected abstract FlavorConfigBase getFlavorConfig();

    /** Sets mSettingActions, mPreferenceKeysToUpdateArrayList and the featured apps. */
    public abstract void initUI();

    /** Called each time a screen was filled, before its summaries are set. */
    public abstract void initScreen(SettingAction action);

    /** A click on the preference with this key of the shown screen. */
    public abstract void onPreferenceTreeClick(String key);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        getPreferenceManager().setSharedPreferencesName(getPackageName());
        mFlavorConfig = getFlavorConfig();
        mAdsHelper = getAdsHelper();
        initUI();
        if (mFlavorConfig.isFreeVersion() && mFeaturedFreeAppsFirstRow != null) showFeaturedApps();

        SettingAction main = mSettingActions[0];
        SettingIntentExtra section = null;
        for (SettingIntentExtra extra : main.mIntentExtras) {
            if (extra.mSection.name().equals(getIntent().getStringExtra(EXTRA_SECTION))) section = extra;
        }
        if (section != null) {
            mAutoScroll = true;
            mAutoScrollIndex = section.mScrollPosition;
        }
        openPreferenceScreen(main.mPreferenceScreen);
        if (section != null && section.mOpenPosition >= 0) {
            Object entry = getPreferenceScreen().getRootAdapter().getItem(section.mOpenPosition);
            if (entry instanceof Preference) onPreferenceTreeClick(((Preference) entry).getKey());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPrefs.registerOnSharedPreferenceChangeListener(mListener);
    }

    @Override
    protected void onPause() {
        mPrefs.unregisterOnSharedPreferenceChangeListener(mListener);
        super.onPause();
    }

    private void showFeaturedApps() {
        View footer = getLayoutInflater().inflate(R.layout.settings_promo, getListView(), false);
        PromoAppsHelper.showApps(footer.findViewById(R.id.promoRowFirst), mFeaturedFreeAppsFirstRow, mFlavorConfig.getStore());
        PromoAppsHelper.showApps(footer.findViewById(R.id.promoRowSecond), mFeaturedFreeAppsSecondRow, mFlavorConfig.getStore());
        getListView().addFooterView(footer, null, false);
    }

    public Enum getCurrentPreferenceScreen() {
        return mCurrentPreferenceScreen;
    }

    /** Shows the screen; back returns to the one shown now. */
    public void openPreferenceScreen(Enum preferenceScreen) {
        if (mCurrentPreferenceScreen != null && mCurrentPreferenceScreen != preferenceScreen)
            mBackStack.push(mCurrentPreferenceScreen);
        showScreen(preferenceScreen);
    }

    private void showScreen(Enum preferenceScreen) {
        for (SettingAction action : mSettingActions) {
            if (action.mPreferenceScreen != preferenceScreen) continue;
            mCurrentPreferenceScreen = preferenceScreen;
            setPreferenceScreen(getPreferenceManager().createPreferenceScreen(this));
            mShowingScreen = true;
            addPreferencesFromResource(action.mXmlResource);
            initScreen(action);
            mShowingScreen = false;
            for (PreferenceKey preferenceKey : mPreferenceKeysToUpdateArrayList) {
                if (preferenceKey.mPreferenceScreen == preferenceScreen) updateSummary(preferenceKey);
            }
            if (mAutoScroll) {
                mAutoScroll = false;
                final int position = mAutoScrollIndex;
                // after the list was bound to the new screen (a message queued by setPreferenceScreen)
                new Handler(Looper.getMainLooper()).post(() -> getListView().setSelection(position));
            }
            return;
        }
    }

    @Override
    public void onBackPressed() {
        if (mBackStack.isEmpty()) super.onBackPressed();
        else showScreen(mBackStack.pop());
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference.getKey() != null) onPreferenceTreeClick(preference.getKey());
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /** Sets the summary of a preference of the shown screen; here: finds the preference. */
    public void updateSummary(PreferenceKey preferenceKey) {
        preferenceKey.mPreference = findPreference(preferenceKey.mPreferenceKey);
    }

    /** Shows as summary of a ListPreference the label of its stored value. */
    protected void setSelectedEntryOnSummary(String preferenceKey, int labelsResource) {
        ListPreference pref = (ListPreference) findPreference(preferenceKey);
        int index = pref.findIndexOfValue(mPrefs.getString(preferenceKey, pref.getValue()));
        pref.setSummary(getResources().getStringArray(labelsResource)[Math.max(index, 0)]);
    }

    /** Shows as summary the label at the index of the stored value among the values. */
    protected void setSelectedEntryOnSummary(String preferenceKey, int labelsResource, int valuesResource) {
        String[] values = AttributesHelper.getArrayResourcesStringValues(this, valuesResource);
        int index = Arrays.asList(values).indexOf(mPrefs.getString(preferenceKey, values[0]));
        findPreference(preferenceKey).setSummary(getResources().getStringArray(labelsResource)[Math.max(index, 0)]);
    }

    /**
     * Makes selectedKey the one chosen key of the group: the others off first, then its switch on
     * and basePrefKey = selectedKey, so the last change heard is the chosen key's. Its own click
     * has mostly stored the switch already, which is then no change: it is announced again.
     */
    public void refreshCheckGroupPreference(String[] keys, String selectedKey, String basePrefKey) {
        SharedPreferences.Editor editor = mPrefs.edit();
        for (String key : keys) if (!key.equals(selectedKey)) editor.putBoolean(key, false);
        editor.commit();
        mPrefs.edit().putBoolean(selectedKey, true).putString(basePrefKey, selectedKey).commit();
        if (!mShowingScreen) onSharedPreferenceChanged(mPrefs, selectedKey);
        showStoredValues(keys);
    }

    /** Radio group of switches: the clicked one on and the others off (every caller keeps one on). */
    public void verifyCheckboxGroup(String clickedKey, String[] group, boolean keepOneChecked) {
        SharedPreferences.Editor editor = mPrefs.edit();
        for (String key : group) editor.putBoolean(key, key.equals(clickedKey));
        editor.commit();
        showStoredValues(group);
    }

    /** Turns the clicked switch back on when none of keys is on any more. */
    public void verifyAlmostOneCheckIsActive(String clickedKey, String[] keys, boolean[] defaultValues) {
        for (int i = 0; i < keys.length; i++) {
            if (mPrefs.getBoolean(keys[i], defaultValues[i])) return;
        }
        alwaysSetChecked(clickedKey);
    }

    /** A switch that a click can't turn off. */
    public void alwaysSetChecked(String key) {
        mPrefs.edit().putBoolean(key, true).commit();
        showStoredValues(key);
    }

    private void showStoredValues(String... keys) {
        for (String key : keys) {
            Preference pref = findPreference(key);
            if (pref instanceof TwoStatePreference) {
                ((TwoStatePreference) pref).setChecked(mPrefs.getBoolean(key, false));
            } else if (pref instanceof ListPreference && mPrefs.contains(key)) {
                ((ListPreference) pref).setValue(mPrefs.getString(key, null));
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key == null) return;
        keepRewardPreferencesFree(key);
        for (PreferenceKey preferenceKey : mPreferenceKeysToUpdateArrayList) {
            if (preferenceKey.mPreferenceScreen == mCurrentPreferenceScreen && preferenceKey.mUpdateOnChange
                    && preferenceKey.mPreferenceKey.equals(key)) updateSummary(preferenceKey);
        }
    }

    public void setRewardPreferences(RewardPreference[] rewardPreferences) {
        mRewardPreferences = rewardPreferences;
    }

    /** The wallpaper showed the rewarded settings: the next change of one needs a new reward. */
    public static void rewardWasUsed() {
        sRewardGranted = false;
    }

    @Override
    public void onRewardEarned() {
        sRewardGranted = true;
    }

    private void keepRewardPreferencesFree(String key) {
        if (sRewardGranted || !mFlavorConfig.isFreeVersion()) return;
        for (RewardPreference rewardPreference : mRewardPreferences) {
            Map<String, Object> freeValues = rewardPreference.freeValuesFor(mPrefs, key);
            if (freeValues == null) continue;
            SharedPreferences.Editor editor = mPrefs.edit();
            for (Map.Entry<String, Object> entry : freeValues.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof Boolean) editor.putBoolean(entry.getKey(), (Boolean) value);
                else if (value instanceof Integer) editor.putInt(entry.getKey(), (Integer) value);
                else editor.putString(entry.getKey(), (String) value);
            }
            editor.commit();
            showStoredValues(freeValues.keySet().toArray(new String[0]));
            ((BaseAdapter) getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
            Toast.makeText(this, R.string.reward_locked, Toast.LENGTH_LONG).show();
            mAdsHelper.showRewardedAd();
            return;
        }
    }
}
