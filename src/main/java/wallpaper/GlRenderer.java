package wallpaper;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.opengles.GL10;

import callbacks.SceneCallbacks;
import timing.FrameTimer;

/**
 * A renderer run by a GlEngine's render thread. Each frame calls onDraw with the seconds since the
 * previous frame, then waits out the rest of the frame time set by setPerformance and asks its
 * engine for the next frame, so frames come at that rate whatever the render mode.
 */
public abstract class GlRenderer implements GLSurfaceView.Renderer {
    GlWallpaperService.GlEngine owner;
    private final FrameTimer timer = new FrameTimer();
    private volatile long frameNanos = 1_000_000_000L / 30;
    private volatile SceneCallbacks scene;
    private volatile int frames;

    /** The flag is not used. */
    public GlRenderer(boolean flag) {
    }

    public abstract void onDraw(double secondsPassed);

    /** The scene whose lifecycle (onIdle, onPause, onStop, onDestroy) this renderer drives. */
    public void attachScene(SceneCallbacks scene) {
        this.scene = scene;
    }

    public void setPerformance(int fps) {
        frameNanos = 1_000_000_000L / Math.max(1, fps);
    }

    /** Frames drawn so far. */
    public int getFrameCount() {
        return frames;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        long start = System.nanoTime();
        double seconds = timer.tick();
        SceneCallbacks s = scene;
        if (s != null) s.onIdle();
        onDraw(seconds);
        frames++;
        long rest = frameNanos - (System.nanoTime() - start);
        if (rest > 0) {
            try {
                Thread.sleep(rest / 1_000_000, (int) (rest % 1_000_000));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (owner != null) owner.requestRender();
    }

    /** The GL context is about to go away. */
    void pause() {
        SceneCallbacks s = scene;
        if (s != null) s.onPause();
    }

    /** The render thread ends. */
    void stop() {
        SceneCallbacks s = scene;
        if (s != null) {
            s.onStop();
            s.onDestroy();
        }
    }
}
