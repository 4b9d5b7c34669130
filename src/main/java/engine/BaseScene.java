package engine;

import host.GlView;

/** A scene drawn on a GL view. */
public abstract class BaseScene {
    protected final GlView view;

    protected BaseScene(GlView view) {
        this.view = view;
    }
}
