package entity;

import android.opengl.Matrix;

import geometry.Vector3;

/** A body in space: position, velocity and the force on it, drawn as a quad facing the camera. */
public class Sprite {
    /** The facing all sprites share; the camera turns it so that quads face the eye. */
    public static final Orientation orientation = new Orientation();

    public final Vector3 position;
    public final Vector3 velocity = new Vector3();
    public final Vector3 force = new Vector3();

    /** Starts at (x, y, z); the fourth argument is not used. */
    public Sprite(float x, float y, float z, int kind) {
        position = new Vector3(x, y, z);
    }

    public static class Orientation {
        /** Column-major rotation: column 0 is the quad's right, column 1 its up. */
        public final float[] matrix = new float[16];

        Orientation() {
            Matrix.setIdentityM(matrix, 0);
        }

        /** Turns the facing about the vertical axis by angle radians. */
        public void turn(float angle) {
            Matrix.setRotateM(matrix, 0, (float) Math.toDegrees(angle), 0, 1, 0);
        }
    }
}
