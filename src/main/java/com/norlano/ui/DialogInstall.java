/*
 * AppCompat dialog fragment shown after install, with open and instructions buttons. The title
 * resource id travels in the fragment arguments. Each button calls the host activity through
 * ActionsInterface, then dismisses allowing state loss. Building the dialog is wrapped in a try
 * block, and any failure returns null instead of a dialog.
 */
package com.norlano.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

public class DialogInstall extends AppCompatDialogFragment {
    /**
     * The host activity must implement this; each button casts getActivity() to it.
     */
    public interface ActionsInterface {
        void doInstructionsClick();
        void doOpenClick();
    }

    /**
     * Create a new instance of DialogInstall, providing the title
     * as an argument.
     */
    public static DialogInstall newInstance(int title) {
        DialogInstall f = new DialogInstall();

        // Supply the title as an argument.
        Bundle args = new Bundle();
        args.putInt("title", title);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try {
            int title = getArguments().getInt("title");
            Activity activity = getActivity();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View layout = inflater.inflate( R.layout.aui_install_view,
                (ViewGroup) activity.findViewById(R.id.layout_root), false);

            layout.findViewById(R.id.buttonOpen).setOnClickListener( new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((ActionsInterface) getActivity()).doOpenClick();
                    // Dismisses allowing state loss, so a click after onSaveInstanceState does not
                    // throw.
                    dismissAllowingStateLoss();
                }
            });

            layout.findViewById(R.id.buttonWelcome).setOnClickListener( new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((ActionsInterface) getActivity()).doInstructionsClick();
                    dismissAllowingStateLoss();
                }
            });

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(layout)
                .setTitle(title)
                .create();

        // Back key and outside touches are both disabled, so a button is the only way out.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
        } catch (Exception e) {
            return null;
        }
    }
}
