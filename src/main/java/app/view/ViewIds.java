package app.view;

// Clave con la que se guarda el valor como tag de una vista
public final class ViewIds {
    /**
     * Key under which ViewTagsKt stores the tag; only this one key is used.
     */
    public static final int tagKey = R.id.please_do_not_remove;
}
