package motion;

import geometry.Vector2;
import geometry.Vector3;

/** Something that moves in the plane: position and velocity in x and y, and a heading in space. */
public class Mover {
    public final Vector2 position = new Vector2();
    public final Vector2 velocity = new Vector2();
    public final Vector3 heading = new Vector3();

    /** Starts at (x, y); z and size are not kept (a spark keeps its own depth and size). */
    public Mover(float x, float y, float z, float size) {
        position.set(x, y);
    }
}
