/*
 * Mutable count of idle sparks, shared by every Spark that holds it.
 */
package app.reminder;

public class SpawnCounter {
  public int active = 0;
}
