package callbacks;

/** What the renderer asks of the scene it runs, all on the GL thread. */
public interface SceneCallbacks {
    /** Once per frame, before update. */
    void onIdle();

    void update(float dt);

    void render(float frameTime, float unused);

    /** The GL context the scene drew in is about to go away (pause or surface lost). */
    void onPause();

    /** The render thread is ending, then the scene is destroyed. */
    void onStop();

    void onDestroy();

    void onSurfaceReady();

    void onSurfaceChanged();
}
