/*
 * Decodes a PNG from the assets and uploads it as a GL texture through the GL that the view holds.
 * The constructor uploads at once, so it must run where that GL is current. width and height keep
 * the bitmap's pixel size, which TextureRegion divides by to get texture coordinates. bind selects
 * the texture for SpriteBatch.
 */
package graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import host.GlView;

/** A PNG from the assets uploaded as one texture into the view's GL context. */
public class TextureAtlas {
    private final GlView view;
    private final AssetLoader loader;
    private final String file;
    private final boolean mipmaps;
    private int textureId;
    public int width, height;

    public TextureAtlas(GlView view, AssetLoader loader, String file, boolean mipmaps) {
        this.view = view;
        this.loader = loader;
        this.file = file;
        this.mipmaps = mipmaps;
        reload();
    }

    /** Uploads the PNG again, into the current context (after the old one was lost). */
    public void reload() {
        Bitmap bitmap;
        // try-with-resources closes the stream whatever decoding does; an unreadable asset becomes
        // an IllegalStateException naming the file.
        try (InputStream in = loader.assets.open(file)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            throw new IllegalStateException("texture " + file, e);
        }
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        GL10 gl = view.getGl();
        int[] ids = new int[1];
        gl.glGenTextures(1, ids, 0);
        textureId = ids[0];
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        // With mipmaps, minification blends between levels, which GL_GENERATE_MIPMAP (a GL11
        // parameter) builds from level 0 once texImage2D uploads it; that is why the parameter is
        // set before the upload.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, mipmaps ? GL10.GL_LINEAR_MIPMAP_LINEAR : GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        if (mipmaps) gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL11.GL_GENERATE_MIPMAP, GL10.GL_TRUE);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        // The pixels now live in GL, so the bitmap's memory is freed at once.
        bitmap.recycle();
    }

    void bind(GL10 gl) {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
    }
}
