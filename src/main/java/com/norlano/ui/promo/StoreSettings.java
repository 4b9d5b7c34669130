package com.norlano.ui.promo;

/**
 * The stores an app can be published in: the URL prefix of an app's page (the package name is
 * appended to it) and the short key used in support mails.
 */
public class StoreSettings {

    public enum Stores { GOOGLE_PLAY }

    public static String getCurrentServiceURL(Stores store) {
        switch (store) {
            case GOOGLE_PLAY:
            default:
                return "https://play.google.com/store/apps/details?id=";
        }
    }

    public static String getStoreKey(Stores store) {
        switch (store) {
            case GOOGLE_PLAY:
            default:
                return " (GP)";
        }
    }
}
