// Stand-in: the device's GPU (part of the GPU/EGL stand-in). Under Robolectric GLES10's native
// calls are silent no-ops and glGetString returns null; this Robolectric shadow answers glGetString
// with the same strings as the GL10 of StandInGpu, so code that asks for extensions finds them.
package gpu;

import android.opengl.GLES10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLES10.class)
public class ShadowGles10 {

    @Implementation
    protected static String glGetString(int name) {
        return StandInGpu.string(name);
    }
}
