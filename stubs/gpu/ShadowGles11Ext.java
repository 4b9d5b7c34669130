// Stand-in: the device's GPU (part of the GPU/EGL stand-in). The extensions string lists
// GL_OES_framebuffer_object, so this Robolectric shadow reports every framebuffer as complete;
// GLES11Ext's other native calls stay silent no-ops.
package gpu;

import android.opengl.GLES11Ext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLES11Ext.class)
public class ShadowGles11Ext {

    @Implementation
    protected static int glCheckFramebufferStatusOES(int target) {
        return GLES11Ext.GL_FRAMEBUFFER_COMPLETE_OES;
    }
}
