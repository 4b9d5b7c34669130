/*
 * Robolectric tests of how Font turns glyphs into particle targets. setUp makes 700 Fish and a
 * Font over them, sharing one Random seeded with 7. loadGlyph picks a character and returns its
 * advance, and setScale sets the scale for later placements. placeGlyph then claims particles from
 * a start index and returns how many it used. run steps every particle in 0.05 s frames so they
 * can settle, and assertInBox checks where they settled.
 */
package app.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FontTest {
  Fish[] fish;
  Font font;

  @Before
  public void setUp() {
    fish = new Fish[700];
    Random random = new Random(7);
    for (int i = 0; i < fish.length; i++) fish[i] = new Fish(null, 1, false, random);
    font = new Font(RuntimeEnvironment.getApplication().getAssets(), fish, random);
  }

  private void run(float seconds) {
    for (float t = 0; t < seconds; t += 0.05f) {
      for (int i = 0; i < fish.length; i++) fish[i].update(0.05f, i);
    }
  }

  /** Asserts particles from..to-1 settled, visible, inside the box, and spread over it. */
  private void assertInBox(int from, int to, float x0, float y0, float x1, float y1) {
    // Minimums start at the far edge and maximums at the near edge, so the first particle sets
    // both.
    float minX = x1, maxX = x0, minY = y1, maxY = y0;
    for (int i = from; i < to; i++) {
      Fish p = fish[i];
      assertEquals("state of " + i, 2, p.state);
      assertTrue(p.active && p.weight == 1 && p.size > 0);
      float x = p.position.x;
      float y = p.position.y;
      assertTrue("x " + x, x >= x0 - 1e-4f && x <= x1 + 1e-4f);
      assertTrue("y " + y, y >= y0 - 1e-4f && y <= y1 + 1e-4f);
      minX = Math.min(minX, x);
      maxX = Math.max(maxX, x);
      minY = Math.min(minY, y);
      maxY = Math.max(maxY, y);
    }
    // Spread rule: the particles must cover more than 70% of the box's width and 90% of its
    // height, not just sit inside it.
    assertTrue(maxX - minX > 0.7f * (x1 - x0) && maxY - minY > 0.9f * (y1 - y0));
  }

  @Test
  public void countdownDigitsTakeExactlyTheirAdvance() {
    // hh:mm:ss as CountdownDisplay lays it out: small digits, 47 particles in a 1.8 cell
    font.setScale(0.5f);
    float w = font.loadGlyph("8", false);
    // Fixed mode with a count of 47 from index 264 must return exactly 47, so the run ends at 310.
    assertEquals(47, font.placeGlyph(2f, -1.9f, 0, 264, true, 47, false, false));
    // the day count: big digits, 72 particles in the first cell
    font.setScale(0.3f);
    float big = font.loadGlyph("0", true);
    assertEquals(72, font.placeGlyph(-7f, 0, 0, 0, true, 72, true, true));
    run(1f);
    // Box: x from 2 to 2 + advance × 0.5, and y from -1.9 over a 1.8 cell scaled by 0.5, i.e. up
    // to -1.0.
    assertInBox(264, 311, 2f, -1.9f, 2f + w * 0.5f, -1.9f + 1.8f * 0.5f);
    assertInBox(0, 72, -7f, 0, -7f + big * 0.3f, 8 * 2.3f * 0.3f);
    // The particle right after each run (311 = 264 + 47, and 72) is asserted in state 3, not the
    // settled state 2 of the run.
    assertEquals(3, fish[311].state);
    assertEquals(3, fish[72].state);
  }

  @Test
  public void proportionalTextUsesItsOwnCount() {
    font.setScale(0.45f);
    int index = 580;
    int[] used = new int[3];
    String word = "M.\u00e9";
    for (int i = 0; i < 3; i++) {
      font.loadGlyph(word.substring(i, i + 1), false);
      // Proportional mode (fifth argument false, count 0): each letter claims as many particles as
      // it needs, and the next letter starts where it stopped.
      used[i] = font.placeGlyph(i * 2f, 7f, 0, index, false, 0, false, false);
      index += used[i];
    }
    assertEquals(1, used[1]);
    // The period takes one particle. 'M' takes more than the accented e, which takes more than
    // one.
    assertTrue(used[0] > used[2] && used[2] > 1);
    // the accented letter is drawn as its base letter
    font.loadGlyph("e", false);
    // A plain 'e' uses the same count as 'é'.
    assertEquals(used[2], font.placeGlyph(0, 0, 0, 0, false, 0, false, false));
    assertEquals(5, fish[580].state);
    // index now points one past the last particle claimed: the last claimed one is active and the
    // next is not.
    assertTrue(fish[index - 1].active);
    assertFalse(fish[index].active);
    run(5f);
    // Only 'M' is checked; its box is 1.2 wide and 1.8 high, both scaled by 0.45.
    assertInBox(580, 580 + used[0], 0, 7f, 1.2f * 0.45f, 7f + 1.8f * 0.45f);
  }

  @Test
  public void burstParticlesHomeInAtSixtyFrames() {
    font.setScale(0.5f);
    font.loadGlyph("8", false);
    int count = font.placeGlyph(0, 0, 0, 0, false, 0, false, false);
    // 3.5 × 60 = 210 frames of 1/60 s each, 3.5 s in all.
    for (int frame = 0; frame < 3.5f * 60; frame++) {
      for (int i = 0; i < count; i++) fish[i].update(1 / 60f, i);
    }
    for (int i = 0; i < count; i++) assertEquals("state of " + i, 2, fish[i].state);
  }

  @Test
  public void spaceAndUnknownGlyphsReleaseTheirParticles() {
    font.setScale(0.5f);
    font.loadGlyph("5", false);
    font.placeGlyph(0, 0, 0, 100, true, 47, false, false);
    font.placeGlyph(0, 0, 0, 200, true, 47, false, false);
    run(1f);
    font.loadGlyph(" ", true);
    // Placing the big space over the first digit's 47 particles at index 100 still reports 47.
    assertEquals(47, font.placeGlyph(0, 0, 0, 100, true, 47, true, false));
    // a character with no glyph is blank: it has no particles of its own, and releases the advance
    font.loadGlyph("\u4e2d", false);
    assertEquals(0, font.placeGlyph(0, 0, 0, 300, false, 0, false, false));
    assertEquals(47, font.placeGlyph(0, 0, 0, 200, true, 47, false, false));
    // Both released runs start in state 8: index 100 from the space, and 246, the last particle of
    // the run at 200 (200 + 46).
    assertEquals(8, fish[100].state);
    assertEquals(8, fish[246].state);
    run(3f);
    // Three seconds later every particle from 100 to 246 is inactive.
    for (int i = 100; i < 247; i++) assertFalse(fish[i].active);
  }

  @Test
  public void widthsFitCountdownDisplayCells() {
    // small: glyph + the 0.6 gap proportional text adds = the fixed cells (1.8 digit, 1 colon)
    assertEquals(1.8f, font.loadGlyph("0", false) + 0.6f, 1e-4f);
    assertTrue(font.loadGlyph(":", false) + 0.6f <= 1f);
    assertTrue(font.loadGlyph("i", false) < font.loadGlyph("m", false));
    // big: a digit in its 12.85 cell and ':' in its 8 cell, with room to spare
    float digit = font.loadGlyph("8", true);
    assertTrue(digit > 8f && digit < 12.85f);
    // A big ':' must leave more than 4 of its 8 cell free.
    assertTrue(font.loadGlyph(":", true) < 8f - 4f);
    // A big space is as wide as a big '8'.
    assertEquals(digit, font.loadGlyph(" ", true), 1e-4f);
  }
}
