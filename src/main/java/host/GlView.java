package host;

import javax.microedition.khronos.opengles.GL10;

/** The GL surface a scene draws on: its size in pixels and the GL of the render thread's context. */
public class GlView {
    private volatile int width, height;
    private GL10 gl;

    public GlView(int width, int height) {
        setSize(width, height);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setGl(GL10 gl) {
        this.gl = gl;
    }

    public GL10 getGl() {
        return gl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
