package graphics;

/** Sways with the camera: shake(angle) swings its offset by its amplitude on each axis. */
public class Shaker {
    private final float ampX, ampY, ampZ;
    public float x, y, z;

    public Shaker(float amplitude) {
        this(amplitude, amplitude, amplitude);
    }

    public Shaker(float ampX, float ampY, float ampZ) {
        this.ampX = ampX;
        this.ampY = ampY;
        this.ampZ = ampZ;
    }

    public void shake(float angle) {
        float s = (float) Math.sin(angle);
        x = ampX * s;
        y = ampY * s;
        z = ampZ * s;
    }
}
