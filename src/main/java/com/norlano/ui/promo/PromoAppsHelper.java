package com.norlano.ui.promo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The maker's other apps that a screen features, and the rows that show them. */
public class PromoAppsHelper {

    public enum AppName {
        NEW_YEAR_COUNTDOWN("New Year Countdown", "com.example.lw.newyearcountdown.lite"),
        NEW_YEAR_COUNTDOWN_FULL("New Year Countdown Full", "com.example.lw.newyearcountdown"),
        NEW_YEAR_FIREWORKS("New Year Fireworks", "com.example.lw.newyearfireworks"),
        NATURE_TREE("Nature Tree", "com.example.lw.naturetree.lite"),
        NATURE_TREE_FULL("Nature Tree Full", "com.example.lw.naturetree"),
        CHRISTMAS_TIME("Christmas Time", "com.example.lw.christmastime"),
        XMAS_3D_TREE("Xmas 3D Tree", "com.example.lw.xmas3dtree"),
        FIREWORKS("Fireworks", "com.example.lw.fireworks");

        public final String mTitle;
        public final String mPackageName;

        AppName(String title, String packageName) {
            mTitle = title;
            mPackageName = packageName;
        }
    }

    /** Fills row with one tappable entry per app; a tap opens the app's page in the store. */
    public static void showApps(ViewGroup row, AppName[] apps, StoreSettings.Stores store) {
        row.removeAllViews();
        for (final AppName app : apps) {
            TextView entry = new TextView(row.getContext());
            entry.setText(app.mTitle);
            entry.setGravity(Gravity.CENTER);
            entry.setPadding(8, 24, 8, 24);
            entry.setOnClickListener(v -> openStorePage(v.getContext(), app.mPackageName, store));
            row.addView(entry, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /** Opens the store page of packageName; without a store or browser nothing happens. */
    public static void openStorePage(Context context, String packageName, StoreSettings.Stores store) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(StoreSettings.getCurrentServiceURL(store) + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no store or browser on this device
        }
    }
}
