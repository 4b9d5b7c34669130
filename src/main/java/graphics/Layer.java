package graphics;

/** A drawing layer of a scene. GameScene keeps one; nothing is drawn through it yet. */
public class Layer {
}
