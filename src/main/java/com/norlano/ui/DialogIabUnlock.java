/*
 * Dialog fragment that offers an in-app purchase unlock. newInstance stores the title resource and
 * the price text in the fragment arguments, so they survive recreation. onCreateDialog reads them
 * back, inflates the layout and wires the buy and maybe-later areas. Each area calls the host
 * activity through ActionsInterface and then dismisses. The host activity must implement
 * ActionsInterface.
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class DialogIabUnlock extends DialogFragment{

    /**
     * Callbacks the hosting activity implements; each runs before the dialog is dismissed.
     */
    public interface ActionsInterface {
        void doBuyClick();
        void doMaybeBuyLaterClick();
    }

    /**
     * Create a new instance of DialogIabUnlock, providing the title
     * and the price text as arguments.
     */
    public static DialogIabUnlock newInstance(int title, String upgradeText) {
        DialogIabUnlock f = new DialogIabUnlock();

        // Supply title and price as arguments.
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putString("price", upgradeText);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reads the title resource id and price text saved by newInstance; the "price" key holds
        // the upgradeText argument.
        int title = getArguments().getInt("title");
        String upgradeText = getArguments().getString("price");
        Activity activity = getActivity();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View layout = inflater.inflate( R.layout.aui_iabunlock_dialog,
                (ViewGroup) activity.findViewById(R.id.layout_root), false);

        LinearLayout layoutBuy = (LinearLayout) layout.findViewById(R.id.linearLayoutBuy);
        layoutBuy.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ((ActionsInterface) getActivity()).doBuyClick();
                // Dismisses while allowing state loss, so a click after the activity saved its
                // state does not throw.
                dismissAllowingStateLoss();
            }
        });

        LinearLayout layoutMaybe = (LinearLayout) layout.findViewById(R.id.linearLayoutMaybe);
        layoutMaybe.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ((ActionsInterface) getActivity()).doMaybeBuyLaterClick();
                dismissAllowingStateLoss();
            }
        });

        TextView textViewBuy = (TextView) layout.findViewById(R.id.textViewBuy);
        // The price string is shown as the buy label.
        textViewBuy.setText(upgradeText);

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(layout)
                .setTitle(title)
                .create();

        // The dialog cannot be canceled with the back key or by an outside touch, so one of the
        // two areas must be tapped.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
}
