package graphics;

/** A rectangle of an atlas, given in atlas pixels and kept as texture coordinates. */
public class TextureRegion {
    public final float u1, v1, u2, v2;

    public TextureRegion(TextureAtlas atlas, float x, float y, float width, float height) {
        u1 = x / atlas.width;
        v1 = y / atlas.height;
        u2 = (x + width) / atlas.width;
        v2 = (y + height) / atlas.height;
    }
}
