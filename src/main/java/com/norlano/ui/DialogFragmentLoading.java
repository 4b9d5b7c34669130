/*
 * A non-cancelable dialog fragment that shows a loading view on a mostly opaque white background.
 * It keeps track of whether it has been dismissed, so dismissing it more than once does nothing
 * after the first time.
 */
package com.norlano.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

public class DialogFragmentLoading extends DialogFragment {

    /**
     * Create a new instance of the dialog fragment
     */
    public static DialogFragmentLoading newInstance(int title) {
        DialogFragmentLoading frag = new DialogFragmentLoading();
        return frag;
    }

    boolean mHandledAvoidLockProtection=false;
    /**
     * Set by either dismissal path; once true it stays true for this instance.
     */
    boolean mDialogIsDismissed = false;

    @Override
    public void dismissAllowingStateLoss() {
        // Dismisses only on the first call; later calls return without touching the fragment
        // manager.
        if ((!mDialogIsDismissed)) {
            super.dismissAllowingStateLoss();
            mDialogIsDismissed = true;
        }
    }

    // Records the dismissal so dismissAllowingStateLoss() won't dismiss a second time.
    @Override
    public void onDismiss (DialogInterface dialog){
        super.onDismiss(dialog);
        mDialogIsDismissed = true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try {
            Activity activity = getActivity();
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            // The root is passed only for layout parameters; attachToRoot is false because the
            // dialog owns the view.
            View loadingView = inflater.inflate(R.layout.aui_interstitial_loading_view,
                    (ViewGroup) activity.findViewById(R.id.layout_root), false);

            final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setView(loadingView)
                    .create();

            // Fragment-level cancelable false blocks the back key, and the dialog flag below
            // blocks outside touches, so only code can close it.
            setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // Alpha 230 of 255 gives a white background about 90 percent opaque.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(230, 255, 255, 255)));
            return dialog;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void show(FragmentManager aFragmentManager, String aId) {
        super.show(aFragmentManager, aId);
    }
}
