/*
 * Queues textured quads between begin and end and draws them with one glDrawElements call over a
 * fixed index buffer. begin picks the atlas and empties the queue. Each draw writes four corners,
 * four texture coordinates and four copies of the colour into plain float arrays at slot count.
 * end copies the used part of those arrays into direct native-order buffers, binds the atlas and
 * draws count * 6 indices. A draw that finds the batch full flushes it through end first, so one
 * frame may issue several GL draws, all with the same atlas.
 */
package graphics;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

import host.GlView;

/**
 * Draws textured quads of one atlas in one call: each sprite is a square of side scale centred on
 * its position, spanned by the right and up columns of its orientation matrix, tinted by its colour.
 */
public class SpriteBatch {
    private final GlView view;
    private final int max;
    /**
     * Per-sprite staging: 12 floats of position (4 corners × 3), 8 of texture coordinates (4 × 2)
     * and 16 of colour (4 × 4).
     */
    private final float[] xyz, uv, rgba;
    private final FloatBuffer xyzBuffer, uvBuffer, rgbaBuffer;
    private final ShortBuffer indices;
    private TextureAtlas atlas;
    /**
     * Sprites queued since begin or the last end; slot n uses xyz[12n] to xyz[12n + 11].
     */
    private int count;

    public SpriteBatch(GlView view, int maxSprites) {
        this.view = view;
        max = maxSprites;
        xyz = new float[max * 12];
        uv = new float[max * 8];
        rgba = new float[max * 16];
        xyzBuffer = floats(xyz.length);
        uvBuffer = floats(uv.length);
        rgbaBuffer = floats(rgba.length);
        // 12 bytes per sprite is six 2-byte indices.
        indices = ByteBuffer.allocateDirect(max * 12).order(ByteOrder.nativeOrder()).asShortBuffer();
        for (int i = 0; i < max; i++) {
            short v = (short) (i * 4);
            // Sprite i owns vertices 4i to 4i + 3 and is split into triangles (0, 1, 2) and (2, 3,
            // 0) of its corners; for i = 2 that is 8, 9, 10 and 10, 11, 8.
            indices.put(new short[]{v, (short) (v + 1), (short) (v + 2), (short) (v + 2), (short) (v + 3), v});
        }
        // Sets the limit to the indices written and the position back to 0, so glDrawElements
        // reads from the start.
        indices.flip();
    }

    /**
     * Direct, native-order storage is what the GL10 pointer calls read from; 4 bytes per float.
     */
    private static FloatBuffer floats(int n) {
        return ByteBuffer.allocateDirect(n * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    public void begin(TextureAtlas atlas) {
        this.atlas = atlas;
        // Only the count is reset; values left beyond it are never uploaded.
        count = 0;
    }

    public void draw(float x, float y, float z, float[] m, float r, float g, float b, float a, float scale, TextureRegion region) {
        // A full batch is drawn and emptied first, so no more than max sprites are ever staged.
        if (count == max) end();
        float h = scale / 2;
        // Half the side times the first two columns of the matrix: m[0..2] is the right axis,
        // m[4..6] the up axis. With the identity matrix and scale 2, rx = 1, ux = 0 and uy = 1, so
        // the corners lie at x ± 1, y ± 1.
        float rx = m[0] * h, ry = m[1] * h, rz = m[2] * h, ux = m[4] * h, uy = m[5] * h, uz = m[6] * h;
        int p = count * 12;
        // Corners go bottom-left, bottom-right, top-right, top-left, the order the index triangles
        // expect.
        corner(p, x - rx - ux, y - ry - uy, z - rz - uz);
        corner(p + 3, x + rx - ux, y + ry - uy, z + rz - uz);
        corner(p + 6, x + rx + ux, y + ry + uy, z + rz + uz);
        corner(p + 9, x - rx + ux, y - ry + uy, z - rz + uz);
        int t = count * 8;
        // v2 goes with the bottom corners and v1 with the top ones, so the region's top row in
        // atlas pixels lands on the quad's upper edge.
        uv[t] = region.u1;
        uv[t + 1] = region.v2;
        uv[t + 2] = region.u2;
        uv[t + 3] = region.v2;
        uv[t + 4] = region.u2;
        uv[t + 5] = region.v1;
        uv[t + 6] = region.u1;
        uv[t + 7] = region.v1;
        for (int c = count * 16, e = c + 16; c < e; c += 4) {
            rgba[c] = r;
            rgba[c + 1] = g;
            rgba[c + 2] = b;
            rgba[c + 3] = a;
        }
        count++;
    }

    private void corner(int i, float x, float y, float z) {
        xyz[i] = x;
        xyz[i + 1] = y;
        xyz[i + 2] = z;
    }

    /** Draws what was queued since begin (or the last end) and empties the queue. */
    public void end() {
        // With nothing queued there is no bind and no GL call.
        if (count == 0) return;
        GL10 gl = view.getGl();
        atlas.bind(gl);
        xyzBuffer.clear();
        // clear, put, flip: the reused buffers get their position and limit reset to cover exactly
        // count sprites.
        xyzBuffer.put(xyz, 0, count * 12).flip();
        uvBuffer.clear();
        uvBuffer.put(uv, 0, count * 8).flip();
        rgbaBuffer.clear();
        rgbaBuffer.put(rgba, 0, count * 16).flip();
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, xyzBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, uvBuffer);
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, rgbaBuffer);
        gl.glDrawElements(GL10.GL_TRIANGLES, count * 6, GL10.GL_UNSIGNED_SHORT, indices);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        // Emptied after drawing, so the next draw starts at slot 0 with the same atlas.
        count = 0;
    }
}
