package com.norlano.ui.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

/**
 * Shows the chosen entry of a group (the key stored under this preference's key) with its label
 * (android:entries) and its image (drawable img_&lt;chosen key&gt;); a click on it opens the
 * group's screen. The group's keys are android:entryValues; a stored key that is not among them
 * shows the first entry, as the wallpaper reads it.
 */
public class ScreenImageSelected extends Preference {
    private final CharSequence[] mEntries;
    private final CharSequence[] mEntryValues;

    public ScreenImageSelected(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                new int[]{android.R.attr.entries, android.R.attr.entryValues});
        mEntries = a.getTextArray(0);
        mEntryValues = a.getTextArray(1);
        a.recycle();
    }

    @Override
    protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
        refresh();
    }

    /** Shows the entry that is stored now. */
    public void refresh() {
        String value = getPersistedString(null);
        int index = 0;
        for (int i = 0; i < mEntryValues.length; i++) {
            if (mEntryValues[i].toString().equals(value)) index = i;
        }
        setSummary(mEntries[index]);
        Context context = getContext();
        int image = context.getResources().getIdentifier("img_" + mEntryValues[index], "drawable",
                context.getPackageName());
        if (image != 0) setIcon(image);
    }
}
