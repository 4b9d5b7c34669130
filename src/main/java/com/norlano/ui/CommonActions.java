/*
 * Static helpers that send share and support intents. Both build an ACTION_SEND intent and open it
 * through a chooser. Sharing sends the app's store link. Support prefers a Gmail-like handler when
 * one is installed. Failures are swallowed, so a caller never gets an exception back.
 */
package com.norlano.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.norlano.ui.promo.StoreSettings;

import java.util.List;

public class CommonActions {

    /**
     * title is a string resource id that becomes the share subject; store selects which store URL
     * to link.
     */
    public static void actionShare(Context context, int title, StoreSettings.Stores store) {
        // Any exception, such as no activity able to handle the intent, is ignored and nothing is
        // shown.
        try {
            String url = StoreSettings.getCurrentServiceURL(store);

            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT,context.getString(title));
            // The package name is appended to the store URL with no separator, so the link is
            // exactly that URL followed by the package name.
            i.putExtra(Intent.EXTRA_TEXT, url + context.getPackageName());
            context.startActivity(Intent.createChooser(i, context.getString(R.string.msg_share_choose)));
        } catch (Exception e) { }
    }

    private static final String AQ_GMAIL_ADDRESS = "support@apps.example";

    /**
     * title is a string resource id; the subject is that string followed by the store key and "
     * support".
     */
    public static void actionSupport(Context context, int title, StoreSettings.Stores store) {
        String storeKey = StoreSettings.getStoreKey(store);
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("plain/text");
        i.putExtra(Intent.EXTRA_EMAIL , new String[] { "Apps Support - Example Apps <" + AQ_GMAIL_ADDRESS + ">"});
        i.putExtra(Intent.EXTRA_SUBJECT, context.getString(title) + storeKey + " support");
        i.putExtra(Intent.EXTRA_TEXT , "\n");

        try {
            List<ResolveInfo> resolvedInfoActivities = context.getPackageManager()
                    .queryIntentActivities(i, 0);
            ResolveInfo target = null;
            // The last matching handler wins; a handler matches if its package ends in ".gm" or
            // its activity name contains "gmail" in any case.
            for (ResolveInfo info : resolvedInfoActivities) {
                if(info.activityInfo.packageName.endsWith(".gm")
                        || info.activityInfo.name.toLowerCase().contains("gmail")) {
                    target = info;
                }
            }
            if (target != null) {
                // Pins the intent to the matched app; if none matched, the chooser lists every
                // handler.
                i.setPackage(target.activityInfo.packageName);
            }
            context.startActivity(Intent.createChooser(i, context.getString(R.string.instr_sendsupport )));
        } catch (Exception e) {
            // Let's just try to start the "email" intent!
            try {
                // The retry rebuilds the same email intent without the package lookup or a pinned
                // package; a second failure is ignored.
                Intent i2 = new Intent(Intent.ACTION_SEND);
                i2.setType("plain/text");
                i2.putExtra(Intent.EXTRA_EMAIL , new String[] { "Apps Support - Example Apps <" + AQ_GMAIL_ADDRESS + ">"});
                i2.putExtra(Intent.EXTRA_SUBJECT, context.getString(title) + storeKey + " support");
                i2.putExtra(Intent.EXTRA_TEXT , "\n");
                context.startActivity(Intent.createChooser(i2, context.getString(R.string.instr_sendsupport )));
            } catch (Exception e2) {}
        }
    }

}
