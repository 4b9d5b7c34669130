package app.reminder;

import entity.Sprite;
import geometry.Vector3;

/**
 * Orbit camera: the eye circles the vertical axis through the origin at the distance set by
 * setView, and eases toward its target angle. scroll turns the target (one unit is a full turn);
 * setFixedAngle sets it to a fixed angle; with the trail on a scroll turns the same way whichever
 * way it goes. The sprites' shared facing turns with the eye.
 */
public class Camera {
    public final Vector3 position = new Vector3();
    /** Added to the orbit angle. */
    public float rotation;
    private float angle, target, distance;
    private boolean trail;

    public Camera(float x, float y, float z, float distance, float height) {
        position.set(x, y, z);
        setView(distance, height);
    }

    /** The first value is the eye's distance from the vertical axis; the second is not used. */
    public void setView(float distance, float height) {
        this.distance = distance;
    }

    /** Turns the camera to a fixed angle in radians (0 faces the scene). */
    public void setFixedAngle(float fixedAngle) {
        target = fixedAngle;
    }

    public void scroll(float delta) {
        target += (trail ? Math.abs(delta) : delta) * 2 * (float) Math.PI;
    }

    public void setTrail(boolean noReverse) {
        trail = noReverse;
    }

    /** Moves toward the target angle and returns the angle the eye is at. */
    public float update(float dt) {
        angle += (target - angle) * Math.min(1, dt * 4);
        float a = angle + rotation;
        position.set(distance * (float) Math.sin(a), 0, distance * (float) Math.cos(a));
        Sprite.orientation.turn(a);
        return a;
    }

    public float getAngle() {
        return angle + rotation;
    }

    public float getDistance() {
        return distance;
    }
}
