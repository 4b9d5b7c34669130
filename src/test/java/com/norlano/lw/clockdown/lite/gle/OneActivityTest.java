/*
 * Tests the three answers of the OneActivity rate screen. Rating opens the market page of this
 * package for a result and finishes only once that result returns; maybe later finishes without
 * storing anything; never finishes and stores the nosomore flag that keeps the rate screen from
 * coming back. neverAgain() reads that flag from the preferences file named after the package.
 */
package com.norlano.lw.clockdown.lite.gle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class OneActivityTest {

    private static OneActivity start() {
        return Robolectric.buildActivity(OneActivity.class).setup().get();
    }

    private static boolean neverAgain(Activity activity) {
        // A missing flag reads as false, so only the never answer can make this true.
        return activity.getSharedPreferences("com.norlano.lw.clockdown.lite.gle", 0).getBoolean("nosomore", false);
    }

    @Test
    public void rateMaybeAndNever() {
        OneActivity rate = start();
        rate.findViewById(R.id.rate).performClick();
        ShadowActivity.IntentForResult market = shadowOf(rate).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, market.intent.getAction());
        assertEquals("market://details?id=com.norlano.lw.clockdown.lite.gle", market.intent.getDataString());
        // The activity waits for the market to return rather than finishing at once.
        assertFalse(rate.isFinishing());
        // Returning any result, even a cancelled one, finishes the rate screen.
        shadowOf(rate).receiveResult(market.intent, Activity.RESULT_CANCELED, null);
        assertTrue(rate.isFinishing());

        OneActivity maybe = start();
        maybe.findViewById(R.id.linearLayoutMaybe).performClick();
        assertTrue(maybe.isFinishing());
        // Maybe later leaves nosomore unset, so the rate screen may be offered again.
        assertFalse(neverAgain(maybe));

        OneActivity never = start();
        never.findViewById(R.id.linearLayoutNever).performClick();
        assertTrue(never.isFinishing());
        assertTrue(neverAgain(never));
    }
}
