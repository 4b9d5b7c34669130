// Stand-in: the device's EGL (the GPU/EGL stand-in). The platform's EGLContext hands out the
// driver's EGL, whose native code cannot load on a desktop JVM (Robolectric); this copy, first on the
// class path, hands out the EGL10 of gpu.StandInGpu. On a device the platform's own class comes first.
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = gpu.StandInGpu.egl();

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
