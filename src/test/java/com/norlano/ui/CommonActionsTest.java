/*
 * Tests the shared share and support actions of CommonActions from a plain Activity host. Sharing
 * starts a chooser around an ACTION_SEND whose text is the Google Play page of the running
 * package; support starts a chooser titled with the support instruction string around a mail with
 * the app's subject and one recipient.
 */
package com.norlano.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.norlano.ui.promo.StoreSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonActionsTest {

    @Test
    public void shareAndSupportOpenChoosers() {
        // A bare Activity is enough, as both actions only need a context that can start
        // activities.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        CommonActions.actionShare(activity, R.string.app_name, StoreSettings.Stores.GOOGLE_PLAY);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The link uses the package of the test application, so it names this package for the
        // Google Play store.
        assertEquals("https://play.google.com/store/apps/details?id=com.norlano.lw.clockdown.lite.gle",
                share.getStringExtra(Intent.EXTRA_TEXT));

        CommonActions.actionSupport(activity, R.string.app_name, StoreSettings.Stores.GOOGLE_PLAY);
        chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.instr_sendsupport), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // With the Google Play store the subject is the app name followed by "(GP) support".
        assertEquals("Christmas Countdown (GP) support", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
    }
}
