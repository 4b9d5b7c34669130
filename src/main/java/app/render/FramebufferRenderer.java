/*
 * Renders a scene into an off-screen OpenGL ES 1.x framebuffer whose width is a fraction of the
 * screen width, then draws that buffer's color texture stretched over the full screen with a
 * textured quad. The constructor builds the buffer through reload() when quality is not FULL.
 * setSize, setQuality, reset and requestReload only set needsReload, and the next bind() releases
 * the buffer and rebuilds it. For the scene to land in the texture, bind() must come before
 * drawing it, sized by getWidth() and getHeight(), and render() must come after. The GL calls need
 * a current GL context on the calling thread.
 */
package app.render;

import android.content.Context;
import android.opengl.GLES10;
import android.opengl.GLES11Ext;

import javax.microedition.khronos.opengles.GL10;

/**
 * Renderiza la escena en un framebuffer fuera de pantalla, a resolución reducida según la
 * calidad elegida, para después pintarlo en pantalla.
 */
public class FramebufferRenderer {
    /**
     * True only while a complete off-screen buffer exists; bind, render, getWidth and getHeight
     * use it to choose between the buffer and the screen.
     */
    private boolean renderBufferEnabled = false;
    /**
     * Last render target recorded by bind(); it starts UNDEFINED so the first bind always records
     * a target.
     */
    BufferState state = BufferState.UNDEFINED;
    Context context;
    /**
     * Counts frames bound while the buffer is enabled, wrapping back to 0 when it reaches 1000.
     */
    int frameCount = 0;
    static int defaultSize = 384;
    int bufferHeight, bufferWidth;
    /**
     * Screen size used for the quad and the final viewport; bind() copies it from the original
     * size when reloading.
     */
    int height, width;
    /**
     * Latest size given to setSize, applied to width and height only at the next bind().
     */
    int originalWidth, originalHeight;
    public int[] textureIds = new int[1];
    int[] framebufferIds = new int[1];
    int[] renderbufferIds = new int[1];
    public boolean bufferReady = false;
    boolean supported = false;
    boolean needsReload = false;
    Quality quality = Quality.FULL;

    enum BufferState {
        UNDEFINED,
        RENDER_FULL,
        RENDER_BUFFER
    }
    /**
     * The percentages are the values setQuality accepts; computeScaledWidth turns each one into a
     * width factor.
     */
    public enum Quality {
        FULL,
        MEDIUM_HIGH,   //75%
        MEDIUM,    //60%
        HALF,              //50%
    }
    ScreenQuad quad;

    public FramebufferRenderer(int width, int height) {
        this(width, height, defaultSize, Quality.FULL);
    }

    /**
     * bufferWidth is computed before reload() because reload derives bufferHeight from it; without
     * the framebuffer extension no buffer is built and rendering goes to the screen.
     */
    public FramebufferRenderer(int width, int height, int size, Quality quality) {
        this.width = width;
        this.height = height;
        originalWidth = width;
        originalHeight = height;
        this.quality = quality;
        bufferWidth = computeScaledWidth();
        quad = new ScreenQuad(this.width, this.height);
        supported = FramebufferRenderer.isSupported();
        if(supported) {
            reload();
        }
    }

    /**
     * Looks for the extension name in the GL extension string, which can only be read with a
     * current GL context.
     */
    public static boolean isSupported() {
        String extensionsResponse = GLES10.glGetString(GLES10.GL_EXTENSIONS);
        return extensionsResponse.contains("GL_OES_framebuffer_object");
    }

    // Recarga el buffer si hace falta y lo enlaza como destino de render
    public void bind() {
        // Deferred rebuild: the screen size is refreshed first so that computeScaledWidth and the
        // quad use the new dimensions, and the old GL objects are released before reload generates
        // new ones.
        if(needsReload) {
            needsReload = false;
            width = originalWidth;
            height = originalHeight;
            if(supported) {
                bufferWidth = computeScaledWidth();
                release();
                quad.resize(width, height);
                reload();
            }
        }
        if(renderBufferEnabled){
            frameCount++;
            if(frameCount>=1000)
                frameCount=0;
            if(!GLES11Ext.glIsFramebufferOES(framebufferIds[0])){
                String msg = "";
                msg = msg + "RenderBuffer: glIsFramebufferOES el buffer no existe!!! hay que creearlo\n";
            }
            if(GLES11Ext.glCheckFramebufferStatusOES(GLES11Ext.GL_FRAMEBUFFER_OES)==GLES11Ext.GL_FRAMEBUFFER_COMPLETE_OES) {
                if(GLES11Ext.glIsFramebufferOES(framebufferIds[0]));
            }
        }
        // Binds the off-screen framebuffer on every call while it is enabled; otherwise nothing is
        // bound here, so drawing goes to the current framebuffer, which render() leaves at the
        // default 0.
        if(renderBufferEnabled) {
            GLES11Ext.glBindFramebufferOES(GLES11Ext.GL_FRAMEBUFFER_OES, framebufferIds[0]);
            if(state!=BufferState.RENDER_BUFFER)
                state = BufferState.RENDER_BUFFER;
            else
                return;
        } else {
            if(state!=BufferState.RENDER_FULL)
                state = BufferState.RENDER_FULL;
            else
                return;
        }
    }

    /**
     * With FULL quality nothing is created and renderBufferEnabled stays false. Otherwise a
     * framebuffer gets a 16-bit depth renderbuffer and an RGBA texture as its color attachment,
     * both bufferWidth by bufferHeight, and is enabled only if it is complete.
     */
    void reload() {
        if(quality != Quality.FULL) {
            // Alto del buffer con la misma proporción que la pantalla
            final float aspectRatio = (float)height / width;
            // Example: an 800 by 480 screen at HALF gives bufferWidth 400 and an aspect of 0.6, so
            // bufferHeight is 240.
            bufferHeight = (int) (bufferWidth * aspectRatio);

            // Reads any error left pending by earlier GL calls; a nonzero value keeps the buffer
            // disabled even when it is complete.
            int err = GLES10.glGetError();
            GLES11Ext.glGenFramebuffersOES(1, framebufferIds, 0);
            GLES11Ext.glBindFramebufferOES(GLES11Ext.GL_FRAMEBUFFER_OES, framebufferIds[0]);


            GLES11Ext.glGenRenderbuffersOES(1, renderbufferIds, 0);
            int renderBufferId = renderbufferIds[0];
            GLES11Ext.glBindRenderbufferOES( GLES11Ext.GL_RENDERBUFFER_OES, renderBufferId);
            GLES11Ext.glRenderbufferStorageOES( GLES11Ext.GL_RENDERBUFFER_OES, GLES11Ext.GL_DEPTH_COMPONENT16_OES, bufferWidth, bufferHeight );

            GLES11Ext.glFramebufferRenderbufferOES( GLES11Ext.GL_FRAMEBUFFER_OES, GLES11Ext.GL_DEPTH_ATTACHMENT_OES, GLES11Ext.GL_RENDERBUFFER_OES, renderBufferId );

            //Creo la textura de color
            GLES10.glGenTextures(1, textureIds, 0);
            GLES10.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
            // Null data allocates the texture storage without uploading pixels; the scene drawn
            // into the framebuffer fills it.
            GLES10.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, bufferWidth, bufferHeight, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, null);
            // Linear magnification smooths the texture when render() stretches it up to screen
            // size.
            GLES10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
            GLES10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            GLES10.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
            GLES10.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);

            GLES11Ext.glFramebufferTexture2DOES(GLES11Ext.GL_FRAMEBUFFER_OES, GLES11Ext.GL_COLOR_ATTACHMENT0_OES, GL10.GL_TEXTURE_2D, textureIds[0], 0);

            // Check the status of the bound FBO.
            int status = GLES11Ext.glCheckFramebufferStatusOES(GLES11Ext.GL_FRAMEBUFFER_OES);
            bufferReady = (status == GLES11Ext.GL_FRAMEBUFFER_COMPLETE_OES);
            if(bufferReady && err==0) {
                renderBufferEnabled = true;
                System.out.println("RenderBuffer: reloadRenderBuffer mRenderBufferEnabled = true");
                System.out.println("RenderBuffer created " + bufferWidth + " " + bufferHeight);
            } else {
                System.out.println("RenderBuffer NOT created " + GLES11Ext.glCheckFramebufferStatusOES(GLES11Ext.GL_FRAMEBUFFER_OES));
            }
            // Restores the default framebuffer, so nothing is drawn off screen until bind() is
            // called.
            GLES11Ext.glBindFramebufferOES(GLES11Ext.GL_FRAMEBUFFER_OES, 0);
        }

    }

    public void release() {
        // Whatever reload generated is deleted, also when the framebuffer was incomplete; the ids
        // are cleared so that a second release deletes nothing.
        if(framebufferIds[0]!=0)
            GLES11Ext.glDeleteFramebuffersOES(1, framebufferIds, 0);
        if(textureIds[0]!=0)
            GLES10.glDeleteTextures(1, textureIds, 0);
        if(renderbufferIds[0]!=0)
            GLES11Ext.glDeleteRenderbuffersOES(1, renderbufferIds, 0);
        framebufferIds[0] = textureIds[0] = renderbufferIds[0] = 0;
        bufferReady = false;
        renderBufferEnabled = false;
    }

    // Renderiza el buffer en pantalla
    public void render() {
        // Draws to the default framebuffer: it clears it, sets a pixel-space orthographic
        // projection covering width by height, and draws the quad with the buffer texture, so the
        // smaller image is scaled up to fill the screen. Culling, depth test and blending remain
        // disabled afterwards. Nothing happens while the buffer is disabled.
        if(renderBufferEnabled) {
            GLES10.glDisable(GL10.GL_CULL_FACE);
            GLES10.glDisable(GL10.GL_DEPTH_TEST);
            GLES10.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            GLES10.glDisableClientState(GL10.GL_COLOR_ARRAY);
            GLES11Ext.glBindFramebufferOES(GLES11Ext.GL_FRAMEBUFFER_OES, 0);
            GLES10.glClearColor(1, 0, 0, 1);
            GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT);
            GLES10.glViewport(0, 0, width, height);
            GLES10.glMatrixMode(GLES10.GL_PROJECTION);
            GLES10.glLoadIdentity();
            GLES10.glOrthof(0, width, 0, height, 1, -1);
            GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
            GLES10.glLoadIdentity();
            GLES10.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
            GLES10.glDisable(GL10.GL_BLEND);
            quad.draw();
            GLES11Ext.glBindFramebufferOES(GLES11Ext.GL_FRAMEBUFFER_OES, 0);
            GLES10.glBindTexture(GL10.GL_TEXTURE_2D, 0);
            GLES10.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            GLES10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        }
    }


    /**
     * Returns the buffer width as the screen width times the quality factor. The factor is lowered
     * when the longer screen side would exceed 1536, 1280 or 1024 pixels at 75, 60 or 50 percent.
     * Example: 2560 by 1440 at HALF gives 1280, which is above 1024, so the factor becomes 0.4 and
     * the result is 1024.
     */
    int computeScaledWidth() {
        float factor = 1.0f;
        switch(quality) {
            case HALF:
                factor = 0.5f;
            break;
            case MEDIUM:
                factor = 0.6f;
            break;
            case MEDIUM_HIGH:
                factor = 0.75f; //0.75f = 3/4
            break;
            default: //Quality.FULL
                factor = 1.0f;
            // FULL also disables the buffer, so rendering goes to the screen until a lower quality
            // is reloaded.
            renderBufferEnabled = false;
            break;
        }
        int size = height<width? width : height;
        if(factor==0.75f && size*factor > 1536)
            factor = 1536f / size;
        else if(factor==0.6f && size*factor > 1280)
            factor = 1280f / size;
        else if(factor==0.5f && size*factor > 1024)
            factor = 1024f / size;
        return (int)(width*factor);
    }

    /**
     * Height the scene should be drawn at: the buffer height while the buffer is enabled,
     * otherwise the screen height.
     */
    public int getHeight() {
        return renderBufferEnabled? bufferHeight : height;
    }

    public int getWidth() {
        return renderBufferEnabled? bufferWidth : width;
    }

    /**
     * Disables the buffer at once, so the sizes fall back to the screen, and forces a rebuild at
     * the next bind() whatever the current state.
     */
    public void reset() {
        bufferReady = false;
        renderBufferEnabled = false;
        needsReload = true;
    }

    /**
     * Unlike reset, this schedules a rebuild only when a working buffer exists.
     */
    public void requestReload() {
        if(bufferReady && renderBufferEnabled)
            needsReload = true;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Maps a percentage to a Quality; any value other than 50, 60 or 75, such as 100, selects
     * FULL. The change takes effect at the next bind().
     */
    public void setQuality(int quality) {
        switch(quality) {
            case 50:
                this.quality = Quality.HALF;
            break;
            case 60:
                this.quality = Quality.MEDIUM;
            break;
            case 75:
                this.quality = Quality.MEDIUM_HIGH;
            break;
            default:
                this.quality = Quality.FULL;
        }
        needsReload = true;
    }

    /**
     * Marks a reload only when the size differs from the last one given, so repeated calls with
     * the same size cost nothing.
     */
    public void setSize(int width, int height) {
        if(width != originalWidth || height != originalHeight) {
            originalWidth = width;
            originalHeight = height;
            needsReload = true;
        }
    }

    /**
     * Pinta el buffer de renderizado en pantalla
     */
    class ScreenQuad {
        /**
         * Unit square as four vertices of five floats each: x, y, z, then u, v texture coordinates
         * that span the whole texture.
         */
        final float[] vertices = {
                0, 0, 0, 0, 0,
                1, 0, 0, 1, 0,
                1, 1, 0, 1, 1,
                0, 1, 0, 0, 1 };

        /**
         * Four vertices and six indices with texture coordinates only, matching the five-float
         * layout above.
         */
        final MeshBuffer mesh = new MeshBuffer(4, 6, false, true, false);
        final float[] transformedVertices = new float[vertices.length];

        public ScreenQuad(int width, int height) {
            for(int i = 0; i < vertices.length; i++) {
                transformedVertices[i] = vertices[i];
            }
            resize(width, height);
            // Two triangles, 0-1-2 and 2-3-0, cover the square.
            mesh.setIndices(new short[]{0,1,2, 2,3,0}, 0, 6);
        }

        public void draw() {
            // Copies all 20 floats into the mesh on each draw, so any resize made since the last
            // draw is used.
            mesh.setVertices(transformedVertices, 0, 4*5);
            mesh.bindPointers();
            mesh.draw(GL10.GL_TRIANGLES, 0, 6);
            mesh.unbindPointers();
        }

        /**
         * Scales only x and y of each vertex by the screen size; z and the texture coordinates
         * keep their unit values, so the whole texture maps onto width by height pixels.
         */
        public void resize( int width, int height ) {
            for(int i = 0; i < 4; i++ ) {
                transformedVertices[0 + i * 5] = vertices[i * 5] * width;
                transformedVertices[1 + i * 5] = vertices[1 + i * 5] * height;
            }
        }
    }
}
