package app.view;

import android.view.View;

import checks.ParameterChecks;

// Facilita almacenar un valor como tag de una vista
final public class ViewTagsKt {
    /**
     * Stores the value under ViewIds.tagKey, so the view's plain tag is left untouched.
     */
    public static final void setTag(View view, TagValue value) {
        // A null view fails here, before setTag is called.
        ParameterChecks.checkParameterNotNull(view, "<this>");
        view.setTag(ViewIds.tagKey, value);
    }
}
