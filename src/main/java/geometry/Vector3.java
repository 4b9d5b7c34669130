package geometry;

/** A point or direction in space. */
public class Vector3 {
    public float x, y, z;

    public Vector3() {
    }

    public Vector3(float x, float y, float z) {
        set(x, y, z);
    }

    public Vector3 set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public Vector3 add(float x, float y, float z) {
        return set(this.x + x, this.y + y, this.z + z);
    }

    /** Copies the values of v. */
    public Vector3 setValuesF(Vector3 v) {
        return set(v.x, v.y, v.z);
    }
}
