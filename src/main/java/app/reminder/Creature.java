/*
 * Base sprite that holds a world reference, a shared random source and motion settings. jitter
 * places the position at offset plus a uniform random displacement on each axis.
 */
package app.reminder;

import java.util.Random;
import entity.Sprite;
import graphics.Shaker;
import geometry.Vector3;

public class Creature extends Sprite {
  public Shaker world;
  public int kind;
  public boolean grounded;
  public float drag;
  public Vector3 offset;
  public float size;
  public float jitterRange;
  public int state;
  public boolean active;
  public float weight;
  Random rng;

  public Creature(float x, float y, float z, Shaker world, Random rng) {
    super(x, y, z, 1);
    this.rng = rng;
    this.world = world;
    weight = 1;
    kind = 0;
    grounded = false;
    drag = 2;
    offset = new Vector3(0, 0, 0);
    setJitter(1f);
    state = 0;
    active = false;
  }

  public void setOffset(float x, float y, float z) {
    offset.set(x, y, z);
  }

  public void jitter() {
    position.set(
        (jitterRange * (rng.nextFloat() - 0.5f) + offset.x),
        (jitterRange * (rng.nextFloat() - 0.5f) + offset.y),
        (jitterRange * (rng.nextFloat() - 0.5f) + offset.z));
  }

  /**
   * Stores twice the requested half-width, so jitter moves each axis by up to j either way. For
   * example, j = 1 gives range 2 and a displacement in [-1, 1).
   */
  public void setJitter(float j) {
    jitterRange = j * 2;
  }

}
