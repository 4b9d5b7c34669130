// Stand-in: the device's GPU and EGL. An EGL10 that accepts every call (a display, a config, a
// context and a window surface for anything asked, every other call succeeds) and, from each
// context, a GL10/GL11 that accepts every call (nothing drawn, 0 or false returned) and answers
// glGetString like a GLES 1.1 driver, extensions included.
package gpu;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGL;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL10Ext;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

public final class StandInGpu {
    private StandInGpu() {
    }

    public static EGL egl() {
        return (EGL) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[]{EGL10.class}, StandInGpu::eglCall);
    }

    static GL gl() {
        return (GL) Proxy.newProxyInstance(GL10.class.getClassLoader(),
                new Class<?>[]{GL10.class, GL10Ext.class, GL11.class, GL11Ext.class, GL11ExtensionPack.class},
                (proxy, method, args) -> method.getName().equals("glGetString") ? string((Integer) args[0]) : zero(proxy, method, args));
    }

    private static Object eglCall(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "eglGetDisplay":
                return new EGLDisplay() {
                };
            case "eglCreateContext":
                GL gl = gl();
                return new EGLContext() {
                    @Override
                    public GL getGL() {
                        return gl;
                    }
                };
            case "eglCreateWindowSurface":
                return new EGLSurface() {
                };
            case "eglChooseConfig":
                EGLConfig[] configs = (EGLConfig[]) args[2];
                if (configs != null && configs.length > 0) configs[0] = new EGLConfig() {
                };
                if (args[4] != null) ((int[]) args[4])[0] = 1;
                return true;
            case "eglGetError":
                return EGL10.EGL_SUCCESS;
            default:
                return method.getReturnType() == boolean.class ? Boolean.TRUE : zero(proxy, method, args);
        }
    }

    /** Object's own methods as for any object, every other call answers 0, false or null. */
    private static Object zero(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            case "toString":
                return "StandInGpu";
        }
        Class<?> type = method.getReturnType();
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == float.class) return 0f;
        return null;
    }

    /** What glGetString answers. */
    public static String string(int name) {
        switch (name) {
            case GL10.GL_VENDOR:
                return "Stand-in";
            case GL10.GL_RENDERER:
                return "Stand-in GPU";
            case GL10.GL_VERSION:
                return "OpenGL ES-CM 1.1";
            case GL10.GL_EXTENSIONS:
                return "GL_OES_framebuffer_object GL_OES_draw_texture GL_OES_point_sprite";
            default:
                return null;
        }
    }
}
