package engine;

import host.GlView;

/** A scene drawn on a GL view. */
public abstract class BaseScene {
    protected BaseScene(GlView view) {
    }
}
