package geometry;

/** A point or direction in the plane. */
public class Vector2 {
    public float x, y;

    public Vector2 set(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    /** Moves the point by the centre (cx, cy), turning coordinates about the centre into absolute ones. */
    public Vector2 center(float cx, float cy) {
        x += cx;
        y += cy;
        return this;
    }
}
