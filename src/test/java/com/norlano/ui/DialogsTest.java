/*
 * Tests that each library dialog calls back into its host activity and that the rate dialog's
 * timing depends only on its wait time. Host implements all four ActionsInterfaces and records
 * each callback in order, so one list shows which button reached which method. shown() runs the
 * main looper so a pending fragment transaction commits and its dialog is visible. DialogPremium,
 * DialogIabUnlock and DialogFragmentLoading are shown through the platform fragment manager, the
 * others through the support one. The second test traces the 48-hour wait that follows a maybe
 * later.
 */
package com.norlano.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /** A host as the library expects it: it implements every dialog's ActionsInterface. */
    public static class Host extends AppCompatActivity implements DialogRate.ActionsInterface,
            DialogInstall.ActionsInterface, DialogPremium.ActionsInterface, DialogIabUnlock.ActionsInterface {
        /**
         * Callbacks are appended in the order they arrive, so the final assertion checks order as
         * well as presence.
         */
        final List<String> calls = new ArrayList<>();
        public void doRateClick() { calls.add("rate"); }
        public void doMaybeClick() { calls.add("maybe"); }
        public void doNeverShowClick() { calls.add("never"); }
        public void doInstructionsClick() { calls.add("instructions"); }
        public void doOpenClick() { calls.add("open"); }
        public void doPremiumClick() { calls.add("premium"); }
        public void doPremiumMaybeLaterClick() { calls.add("premiumLater"); }
        public void doBuyClick() { calls.add("buy"); }
        public void doMaybeBuyLaterClick() { calls.add("buyLater"); }
    }

    private static Dialog shown() {
        // Idling the main looper lets show() commit its fragment transaction before the latest
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void eachDialogReachesItsHost() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();

        // Each rate dialog gets its own tag; the rate button, the neutral button and the negative
        // button map to rate, maybe and never.
        DialogRate.newInstance(R.string.aui_title_rate).show(host.getSupportFragmentManager(), "rate");
        Dialog rate = shown();
        rate.findViewById(R.id.rate).performClick();
        DialogRate.newInstance(R.string.aui_title_rate).show(host.getSupportFragmentManager(), "rate2");
        ((AlertDialog) shown()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        DialogRate.newInstance(R.string.aui_title_rate).show(host.getSupportFragmentManager(), "rate3");
        ((AlertDialog) shown()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        DialogInstall.newInstance(R.string.aui_title_install).show(host.getSupportFragmentManager(), "install");
        // In the install dialog the welcome button calls doInstructionsClick, not doOpenClick.
        shown().findViewById(R.id.buttonWelcome).performClick();

        // DialogPremium goes through the platform fragment manager; its buy row calls
        // doPremiumClick.
        DialogPremium.newInstance(R.string.aui_title_premium).show(host.getFragmentManager(), "premium");
        shown().findViewById(R.id.linearLayoutBuy).performClick();

        DialogIabUnlock.newInstance(R.string.aui_title_unlock, "Unlock for 1.99").show(host.getFragmentManager(), "iab");
        Dialog iab = shown();
        // The price string given to newInstance appears as the buy row's text.
        assertEquals("Unlock for 1.99", ((TextView) iab.findViewById(R.id.textViewBuy)).getText().toString());
        iab.findViewById(R.id.linearLayoutMaybe).performClick();

        // The exact list proves that no button fired a second callback or reached the wrong
        // method.
        assertEquals(List.of("rate", "maybe", "never", "instructions", "premium", "buyLater"), host.calls);

        DialogFragmentLoading loading = DialogFragmentLoading.newInstance(0);
        loading.show(host.getFragmentManager(), "loading");
        Dialog dialog = shown();
        // The dialog on screen is the loading fragment's own dialog.
        assertEquals(loading.getDialog(), dialog);
    }

    @Test
    public void rateDialogWaitsTwoDaysAfterMaybeLater() {
        // A wait time of 0 lies in the past, so the dialog is allowed.
        DialogRate.sWaitTime = 0;
        assertTrue(DialogRate.showDialogRate());
        // the resume counters do not decide
        DialogRate.setResumeCycle(1);
        DialogRate.incResumeCounter();
        // Even a cycle of 1 with one counted resume leaves the answer true.
        assertTrue(DialogRate.showDialogRate());

        long before = System.currentTimeMillis();
        // incrementWaitTime sets sWaitTime to now plus 48 hours, so the dialog is refused until
        // then.
        DialogRate.incrementWaitTime();
        assertFalse(DialogRate.showDialogRate());
        long wait = DialogRate.sWaitTime - before;
        // 48 h is 172800000 ms; the extra minute allows for time passing between the two clock
        // reads.
        assertTrue(wait >= 48 * 3600_000L && wait < 48 * 3600_000L + 60_000L);
    }
}
