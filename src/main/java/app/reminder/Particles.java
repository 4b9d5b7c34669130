package app.reminder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import host.GlView;

/**
 * The coloured background: a vertex-coloured gradient (dark at the top) behind the scene and a glow
 * band low in the view, both tinted by setColor (brightness 0 to 7.5) and slowly pulsing; drawn before the camera
 * transform, so in view space at depth 30.
 */
public class Particles {
    private final GlView view;
    private final FloatBuffer vertices = floats(12), colors = floats(16);
    private float r = 0.25f, g = 0.37f, b = 1, brightness = 4;
    private float sx = 1, sy = 1, sz = 1, time;

    public Particles(GlView view) {
        this.view = view;
    }

    private static FloatBuffer floats(int n) {
        return ByteBuffer.allocateDirect(n * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    public void setScale(float sx, float sy, float sz) {
        this.sx = sx;
        this.sy = sy;
        this.sz = sz;
    }

    public void setColor(float r, float g, float b, float brightness) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.brightness = brightness;
    }

    public void update(float dt) {
        time += dt;
    }

    /** Restarts the pulse. */
    public void reset() {
        time = 0;
    }

    public void drawBackground() {
        float k = Math.min(1, brightness / 7.5f);
        quad(-20, 20, 0.6f * k, 0.1f * k);
    }

    public void drawForeground() {
        float k = Math.min(1, brightness / 7.5f) * (0.8f + 0.2f * (float) Math.sin(time * 0.5f));
        quad(-20, -8, k, 0.2f * k);
    }

    /** A full-width band from y0 to y1 with intensity top at its top and bottom at its bottom. */
    private void quad(float y0, float y1, float bottom, float top) {
        float x = 24 * sx, z = -30 * sz;
        vertices.clear();
        vertices.put(new float[]{-x, y0 * sy, z, x, y0 * sy, z, -x, y1 * sy, z, x, y1 * sy, z}).flip();
        colors.clear();
        for (int i = 0; i < 4; i++) {
            float k = i < 2 ? bottom : top;
            colors.put(r * k).put(g * k).put(b * k).put(1);
        }
        colors.flip();
        GL10 gl = view.getGl();
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, colors);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
    }
}
