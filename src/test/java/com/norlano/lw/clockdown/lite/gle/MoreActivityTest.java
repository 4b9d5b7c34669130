/*
 * Checks that each of the nine entries of MoreActivity opens the market page of its own live
 * wallpaper. The test presses the show buttons in order and compares each started VIEW intent with
 * the matching package suffix, after checking the first entry's title text.
 */
package com.norlano.lw.clockdown.lite.gle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

    @Test
    public void aTapOpensTheStorePageOfThatEntry() {
        MoreActivity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // Package suffixes in the order of the show buttons below; index n of both arrays belongs
        // to the same entry.
        String[] shown = {"lw.christmascountdown.gle", "lw.halloweenfly.gle", "lw.nexus4dots", "lw.clockdown.gle",
                "livewallpaper.halloweenworlds", "livewallpaper.halloweenworldii", "lw.santami.hd.gle", "lw.flowers",
                "lw.valentines.gle"};
        int[] show = {R.id.textViewShowLW1, R.id.textViewShowLW2, R.id.textViewShowLW3, R.id.textViewShowLW4,
                R.id.textViewShowLW5, R.id.textViewShowLW6, R.id.textViewShowLW7, R.id.textViewShowLW8, R.id.textViewShowLW9};
        assertEquals("Christmas 3D LW", ((TextView) activity.findViewById(R.id.textViewLWText1)).getText().toString());
        // Each press starts one intent, so reading the next started activity right after pairs it
        // with that button.
        for (int n = 0; n < 9; n++) {
            activity.findViewById(show[n]).performClick();
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // Every store URI is the market details page of "com.norlano." followed by the entry's
            // suffix.
            assertEquals("market://details?id=com.norlano." + shown[n], store.getDataString());
        }
    }
}
