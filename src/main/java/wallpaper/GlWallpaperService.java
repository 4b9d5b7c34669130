/*
 * Each wallpaper engine runs its renderer on a thread of its own, with EGL set up by hand on the
 * engine's SurfaceHolder. System callbacks on the main thread set flags under one lock and notify.
 * The render thread's run loop waits on that lock until it has a surface, is visible, has a size
 * and has either a request or continuous mode, then draws outside the lock. The renderer calls
 * requestRender after each frame, which keeps frames coming. Losing the surface, exiting, or
 * pausing when the context is not kept releases EGL after the renderer's pause, and
 * onSurfaceDestroyed blocks until that is done.
 */
package wallpaper;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/** A wallpaper service whose engines draw with OpenGL ES through a GlRenderer. */
public abstract class GlWallpaperService extends WallpaperService {

    /**
     * An engine with its own render thread, like GLSurfaceView's: the thread sets up EGL on the
     * engine's surface, calls the renderer's onSurfaceCreated, onSurfaceChanged and onDrawFrame, and
     * draws continuously or on requestRender. While the engine is hidden nothing is drawn; unless the
     * context is kept on pause it is released (the scene's onPause runs first) and made anew, with
     * onSurfaceCreated, when the engine shows again.
     */
    public class GlEngine extends Engine {
        /**
         * Guards the flags shared by the main thread and the render thread; wait and notifyAll on
         * it pass changes to run.
         */
        private final Object lock = new Object();
        private final boolean keepContextOnPause;
        private int renderMode;
        /**
         * Defaults to red 5, green 6, blue 5, no alpha, 16-bit depth and no stencil; it is read
         * only when a context is made.
         */
        private int[] eglConfig = {5, 6, 5, 0, 16, 0};
        private GlRenderer renderer;
        private Thread thread;
        private SurfaceHolder holder;
        private int width, height;
        /**
         * requested starts true, so the first frame is drawn as soon as surface, size and
         * visibility allow, even in on-demand mode.
         */
        private boolean hasSurface, paused, exit, requested = true, sizeChanged;
        private EGL10 egl;
        private EGLDisplay display;
        private EGLConfig config;
        /**
         * Owned by the render thread; a non-null gl means a context and window surface exist and
         * are current on it.
         */
        private EGLContext context;
        private EGLSurface surface;
        private GL10 gl;

        public GlEngine(int renderMode, boolean keepContextOnPause) {
            this.renderMode = renderMode;
            this.keepContextOnPause = keepContextOnPause;
        }

        /** Bits of red, green, blue, alpha, depth and stencil for the next context. */
        public void setEglConfig(int red, int green, int blue, int alpha, int depth, int stencil) {
            eglConfig = new int[]{red, green, blue, alpha, depth, stencil};
        }

        /** Starts the render thread with this renderer. */
        public void setRenderer(GlRenderer renderer) {
            this.renderer = renderer;
            // owner is set before the thread starts, so the first onDrawFrame can already call
            // requestRender.
            renderer.owner = this;
            thread = new Thread(this::run, "GlEngine");
            thread.start();
        }

        public void setRenderMode(int renderMode) {
            synchronized (lock) {
                this.renderMode = renderMode;
                // Wakes the render thread, so a switch to continuous mode takes effect without
                // waiting for a request.
                lock.notifyAll();
            }
        }

        public void requestRender() {
            synchronized (lock) {
                requested = true;
                lock.notifyAll();
            }
        }

        public void onPause() {
            synchronized (lock) {
                paused = true;
                lock.notifyAll();
            }
        }

        public void onResume() {
            synchronized (lock) {
                paused = false;
                // A fresh request, so the first frame after showing is drawn in on-demand mode
                // too.
                requested = true;
                lock.notifyAll();
            }
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            setTouchEventsEnabled(true);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Visibility only sets the pause flag; run decides whether that releases the context.
            if (visible) onResume();
            else onPause();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder surfaceHolder) {
            super.onSurfaceCreated(surfaceHolder);
            synchronized (lock) {
                // Kept for createEgl, which builds the window surface on it.
                holder = surfaceHolder;
                hasSurface = true;
                lock.notifyAll();
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            super.onSurfaceChanged(surfaceHolder, format, width, height);
            synchronized (lock) {
                this.width = width;
                this.height = height;
                // sizeChanged makes the next frame call onSurfaceChanged with the new size, and
                // requested makes sure that frame is drawn.
                sizeChanged = true;
                requested = true;
                lock.notifyAll();
            }
        }

        /** Returns once the render thread has let go of the surface. */
        @Override
        public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
            synchronized (lock) {
                hasSurface = false;
                lock.notifyAll();
                // run sees hasSurface false, releases EGL and notifies; this waits until gl is
                // null, checking every 100 ms, and stops waiting if the thread has died, so super
                // runs only once nothing draws on the surface.
                try {
                    while (gl != null && thread != null && thread.isAlive()) lock.wait(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            super.onSurfaceDestroyed(surfaceHolder);
        }

        /** Ends the render thread and waits for it. */
        @Override
        public void onDestroy() {
            super.onDestroy();
            synchronized (lock) {
                // run checks exit at each wake-up, so this stops it even while it waits.
                exit = true;
                lock.notifyAll();
            }
            // Without setRenderer there is no thread to wait for.
            if (thread == null) return;
            try {
                // Waits up to five seconds for run's finally block, which releases EGL and calls
                // the renderer's stop.
                thread.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        private void run() {
            try {
                while (true) {
                    boolean changed;
                    int w, h;
                    synchronized (lock) {
                        while (true) {
                            if (exit) return;
                            // Releases while holding a context if the surface is gone, or if
                            // paused and the context is not kept; the scene's onPause runs through
                            // renderer.pause while the context still exists.
                            if (gl != null && (!hasSurface || paused && !keepContextOnPause)) {
                                renderer.pause();
                                releaseEgl();
                                // Wakes onSurfaceDestroyed, which waits for gl to become null.
                                lock.notifyAll();
                            }
                            // width > 0 holds drawing back until onSurfaceChanged has given a
                            // size; continuous mode needs no request.
                            if (hasSurface && !paused && width > 0
                                    && (requested || renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY)) break;
                            lock.wait();
                        }
                        // Flags and size are copied and cleared under the lock, so a change made
                        // during the frame survives to the next pass: if onSurfaceChanged runs
                        // mid-frame, sizeChanged is set again and the next pass passes the new
                        // size.
                        requested = false;
                        changed = sizeChanged;
                        sizeChanged = false;
                        w = width;
                        h = height;
                    }
                    // A new context has fresh GL state, so onSurfaceCreated runs and the size is
                    // passed again even if it is unchanged.
                    if (gl == null) {
                        createEgl();
                        renderer.onSurfaceCreated(gl, config);
                        changed = true;
                    }
                    if (changed) renderer.onSurfaceChanged(gl, w, h);
                    renderer.onDrawFrame(gl);
                    // Shows the frame; onDrawFrame has already slept to pace the rate.
                    egl.eglSwapBuffers(display, surface);
                }
            } catch (InterruptedException e) {
                // Only lock.wait throws this here; the interrupt status is kept and the thread
                // ends through finally.
                Thread.currentThread().interrupt();
            } finally {
                // Runs on every way out, including exceptions from the renderer: a held context is
                // released after the renderer's pause, then the renderer's stop runs and any
                // waiter is woken.
                synchronized (lock) {
                    if (gl != null) {
                        renderer.pause();
                        releaseEgl();
                    }
                    renderer.stop();
                    lock.notifyAll();
                }
            }
        }

        private void createEgl() {
            egl = (EGL10) EGLContext.getEGL();
            display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            // The array receives EGL's version, which is not used.
            egl.eglInitialize(display, new int[2]);
            int[] c = eglConfig;
            EGLConfig[] configs = new EGLConfig[1];
            // Attribute name and value pairs closed by EGL_NONE; only the first matching config is
            // taken.
            egl.eglChooseConfig(display, new int[]{EGL10.EGL_RED_SIZE, c[0], EGL10.EGL_GREEN_SIZE, c[1],
                    EGL10.EGL_BLUE_SIZE, c[2], EGL10.EGL_ALPHA_SIZE, c[3], EGL10.EGL_DEPTH_SIZE, c[4],
                    EGL10.EGL_STENCIL_SIZE, c[5], EGL10.EGL_NONE}, configs, 1, new int[1]);
            config = configs[0];
            context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, null);
            // Throws out of run before gl is set, so finally skips the release and only calls
            // stop.
            if (context == EGL10.EGL_NO_CONTEXT)
                throw new IllegalStateException("eglCreateContext failed: " + egl.eglGetError());
            surface = egl.eglCreateWindowSurface(display, config, holder, null);
            // Makes the context current on this thread; from here the renderer's GL calls reach
            // this surface.
            egl.eglMakeCurrent(display, surface, surface, context);
            gl = (GL10) context.getGL();
        }

        private void releaseEgl() {
            // The context is unbound from the thread before the surface and context are destroyed,
            // and the display is terminated last.
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(display, surface);
            egl.eglDestroyContext(display, context);
            egl.eglTerminate(display);
            // A null gl is what run and onSurfaceDestroyed take as "no context".
            gl = null;
        }
    }
}
