/*
 * Dialog fragment that offers the premium upgrade, with buy and maybe-later areas. The title
 * resource id is stored in the fragment arguments so it survives recreation. Each area calls the
 * host activity through ActionsInterface, then dismisses. The dialog cannot be canceled by the
 * back key or by an outside touch.
 */
package com.norlano.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

public class DialogPremium extends DialogFragment {
    /**
     * Implemented by the host activity; the click handlers cast getActivity() to it, so any other
     * host throws ClassCastException.
     */
    public interface ActionsInterface {
        void doPremiumClick();
        void doPremiumMaybeLaterClick();
    }

    /**
     * Create a new instance of DialogPremium, providing the title
     * as an argument.
     */
    public static DialogPremium newInstance(int title) {
        DialogPremium f = new DialogPremium();

        // Supply the title as an argument.
        Bundle args = new Bundle();
        args.putInt("title", title);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reads the title that newInstance put in the arguments; missing arguments would throw
        // here.
        int title = getArguments().getInt("title");
        Activity activity = getActivity();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View layout = inflater.inflate( R.layout.aui_premium_dialog,
                (ViewGroup) activity.findViewById(R.id.layout_root), false);

        LinearLayout layoutBuy = (LinearLayout) layout.findViewById(R.id.linearLayoutBuy);
        layoutBuy.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((ActionsInterface) getActivity()).doPremiumClick();
                // Dismissing with state loss allowed keeps a late click from crashing after the
                // activity saved its state.
                dismissAllowingStateLoss();
            }
        });

        LinearLayout layoutMaybe = (LinearLayout) layout.findViewById(R.id.linearLayoutMaybe);
        layoutMaybe.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((ActionsInterface) getActivity()).doPremiumMaybeLaterClick();
                dismissAllowingStateLoss();
            }
        });

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(layout)
                .setTitle(title)
                .create();

        // Disabling both cancel paths means only the two areas can close it.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
}
