package com.norlano.ui.preferences;

import android.content.Context;

/** Reads values of the resources that preference screens are described with. */
public class AttributesHelper {

    /** The strings of an array resource, as a new array the caller may change. */
    public static String[] getArrayResourcesStringValues(Context context, int arrayResource) {
        return context.getResources().getStringArray(arrayResource);
    }
}
