/*
 * Rate-the-app dialog plus static state that decides when it may appear. The static counters and
 * the wait deadline are shared by the whole process and reset when the process restarts.
 * showDialogRate depends only on waitTimeEnd, which compares the clock with sWaitTime. Choosing
 * maybe later moves that deadline 48 hours ahead. The host activity gets the rate, maybe and
 * never-show choices through ActionsInterface.
 */
package com.norlano.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class DialogRate extends DialogFragment {
    /**
     * An activity passed to newInstance is used for inflation; otherwise onCreateDialog fills it
     * from getActivity().
     */
    Activity mActivity;

    public interface ActionsInterface {
        void doRateClick();
        void doMaybeClick();
        void doNeverShowClick();
    }

    public static void incResumeCounter() {
        mResumesCount++;
    }

    public static void incrementWaitTime() {
        // Sets the deadline 48 hours ahead: 1000*60*60 = 3,600,000 ms times 48L = 172,800,000 ms,
        // computed as long so it cannot overflow.
        sWaitTime=System.currentTimeMillis()+1000*60*60*(long)48;
    }

    public static void setResumeCycle(int aResumeCycle) {
        mResumesCycle = aResumeCycle;
    }

    /**
     * Create a new instance of DialogRate, providing the title
     * as an argument.
     */
    public static DialogRate newInstance(int title) {
        // Passing a null activity makes onCreateDialog fall back to the fragment's own activity.
        return newInstance(title,null);
    }

    public static DialogRate newInstance(int title, Activity activity) {
        DialogRate f = new DialogRate();
        f.mActivity=activity;

        // Supply the title as an argument.
        Bundle args = new Bundle();
        args.putInt("title", title);
        f.setArguments(args);
        return f;
    }

    /**
     * True once the current time is past sWaitTime; the initial value of 0 makes it true until
     * maybe later is chosen.
     */
    public static boolean waitTimeEnd(){
        // Logs both timestamps to standard output on every call.
        System.out.println("waitTimeEnd " + System.currentTimeMillis() + " " + sWaitTime);
        if(System.currentTimeMillis()>sWaitTime){
            return true;
        }
        return false;
    }

    /**
     * These statics are not saved, so each new process starts with count 0, cycle 5 and no wait.
     */
    static int mResumesCount=0;
    static int mResumesCycle=5;
    static long sWaitTime=0;

    public static boolean showDialogRate(){
        if (waitTimeEnd()){
            return true;
        }
        return false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int title = getArguments().getInt("title");
        Activity activity = getActivity();
        // The stored activity is set only when newInstance did not supply one.
        if(this.mActivity==null) this.mActivity=activity;
        LayoutInflater inflater = (LayoutInflater) this.mActivity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View layout = inflater.inflate( R.layout.aui_rate_dialog,
                (ViewGroup) this.mActivity.findViewById(R.id.layout_root), false);

        LinearLayout layoutRate = (LinearLayout) layout.findViewById(R.id.rate);
        // The rate area is a custom view, so it dismisses itself; the neutral and negative buttons
        // are AlertDialog buttons, which dismiss the dialog on their own.
        layoutRate.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((ActionsInterface) getActivity()).doRateClick();
                dismissAllowingStateLoss();
            }
        });

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(layout)
                .setTitle(title)
                .setNeutralButton(R.string.maybe_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The deadline is pushed back before the host is told, so the host's
                        // callback already sees the new wait time.
                        incrementWaitTime();
                        ((ActionsInterface) getActivity()).doMaybeClick();
                    }
                })
                .setNegativeButton(R.string.never_show_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((ActionsInterface) getActivity()).doNeverShowClick();
                    }
                })
                .create();

        // Back key and outside touches cannot close the dialog; one of the three choices is
        // required.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
}
