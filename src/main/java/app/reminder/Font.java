package app.reminder;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import geometry.Vector3;

/**
 * Lays text out in particles. Each glyph is a dot matrix read from assets/font.txt, in a small set
 * (text and the hh:mm:ss digits) or a big set (the day count and the clock's hours and minutes).
 * loadGlyph selects a glyph; placeGlyph sends particles to its dots, and particles beyond the
 * number of dots are spread evenly along the lines that join neighbouring dots.
 */
public class Font {
  static final String FILE = "font.txt";
  /** Per glyph: x, y of each dot in font units, with 0, 0 at the left end of the baseline. */
  static float[][] glyphs;
  /** Per glyph: x1, y1, x2, y2 of each line between two neighbouring dots. */
  static float[][] lines;
  static float[] widths;
  static float[] lengths;
  static Map<String, Integer> small;
  static Map<String, Integer> big;
  /** Speed at which particles burst out before homing into a newly laid out glyph. */
  static final float BURST = 4f;

  Fish[] fish;
  Random random;
  float scale = 1f;
  int glyph;
  Vector3 spot = new Vector3();

  public Font(AssetManager assets, Fish[] fish, Random random) {
    this.fish = fish;
    this.random = random;
    load(assets);
  }

  static synchronized void load(AssetManager assets) {
    if (glyphs != null) return;
    List<float[]> dots = new ArrayList<>();
    List<float[]> joins = new ArrayList<>();
    List<Float> w = new ArrayList<>();
    Map<String, Integer> set = null;
    small = new HashMap<>();
    big = new HashMap<>();
    float px = 0, py = 0;
    int base = 0;
    String name = null;
    List<String> rows = new ArrayList<>();
    try (BufferedReader in = new BufferedReader(
        new InputStreamReader(assets.open(FILE), StandardCharsets.UTF_8))) {
      for (String line = in.readLine(); ; line = in.readLine()) {
        boolean header = line == null || line.startsWith("set ") || line.startsWith("glyph ");
        if (header && name != null) {
          set.put(name, dots.size());
          addGlyph(rows, px, py, base, dots, joins, w);
          name = null;
        }
        if (line == null) break;
        if (line.startsWith("set ")) {
          String[] f = line.split(" ");
          set = f[1].equals("big") ? big : small;
          px = Float.parseFloat(f[2]);
          py = Float.parseFloat(f[3]);
          base = Integer.parseInt(f[4]);
        } else if (line.startsWith("glyph ")) {
          name = line.substring(6);
          if (name.equals("space")) name = " ";
          rows.clear();
        } else if (name != null && line.matches("[#.]+")) {
          rows.add(line);
        }
      }
    } catch (IOException e) {
      throw new IllegalStateException("Cannot read the glyphs in assets/" + FILE, e);
    }
    widths = new float[w.size()];
    lengths = new float[w.size()];
    for (int i = 0; i < widths.length; i++) {
      widths[i] = w.get(i);
      float[] l = joins.get(i);
      for (int j = 0; j < l.length; j += 4) lengths[i] += length(l, j);
    }
    lines = joins.toArray(new float[0][]);
    glyphs = dots.toArray(new float[0][]);
  }

  private static void addGlyph(List<String> rows, float px, float py, int base,
      List<float[]> dots, List<float[]> joins, List<Float> widths) {
    List<Float> d = new ArrayList<>();
    List<Float> l = new ArrayList<>();
    int cols = 0;
    for (int r = 0; r < rows.size(); r++) {
      cols = Math.max(cols, rows.get(r).length());
      for (int c = 0; c < rows.get(r).length(); c++) {
        if (!ink(rows, r, c)) continue;
        d.add(c * px);
        d.add((base - r) * py);
        // right, down, and a diagonal only where no right or down neighbour turns the corner
        int[][] next = {{0, 1}, {1, 0}, {1, 1}, {1, -1}};
        for (int[] n : next) {
          boolean linked = ink(rows, r + n[0], c + n[1]);
          if (n[0] == 1 && n[1] != 0) {
            linked &= !ink(rows, r, c + n[1]) && !ink(rows, r + 1, c);
          }
          if (linked) {
            l.add(c * px);
            l.add((base - r) * py);
            l.add((c + n[1]) * px);
            l.add((base - r - n[0]) * py);
          }
        }
      }
    }
    dots.add(toArray(d));
    joins.add(toArray(l));
    widths.add(Math.max(cols - 1, 0) * px);
  }

  private static boolean ink(List<String> rows, int r, int c) {
    return r >= 0 && r < rows.size() && c >= 0 && c < rows.get(r).length()
        && rows.get(r).charAt(c) == '#';
  }

  private static float[] toArray(List<Float> list) {
    float[] a = new float[list.size()];
    for (int i = 0; i < a.length; i++) a[i] = list.get(i);
    return a;
  }

  private static float length(float[] l, int i) {
    return (float) Math.hypot(l[i + 2] - l[i], l[i + 3] - l[i + 1]);
  }

  public void setScale(float scale) {
    this.scale = scale;
  }

  /**
   * Selects the glyph of ch in the big or the small set and returns its width in font units (the
   * gap between glyphs is the caller's). A letter with accents is drawn as its base letter; any
   * other character without a glyph is drawn as a space.
   */
  public float loadGlyph(String ch, boolean bigSet) {
    Map<String, Integer> set = bigSet ? big : small;
    Integer index = set.get(ch);
    if (index == null) {
      index = set.get(Normalizer.normalize(ch, Normalizer.Form.NFD).substring(0, 1));
    }
    if (index == null) index = set.get(" ");
    glyph = index;
    return widths[glyph];
  }

  /**
   * Sends particles firstParticle, firstParticle + 1, ... into the selected glyph at x, y, z and
   * returns how many it used: advance when advance > 0, otherwise the glyph's dot count. A glyph
   * without dots (a space) releases its particles. With force, only this glyph changes in a
   * standing layout, so the particles glide there within half a second; otherwise the layout is
   * new and they burst out and home in. rightAlign (the big set) and needsRedraw change nothing
   * here: the set was chosen by loadGlyph, and every call places its glyph anew.
   */
  public int placeGlyph(float x, float y, float z, int firstParticle, boolean force, int advance,
      boolean rightAlign, boolean needsRedraw) {
    float[] dots = glyphs[glyph];
    int count = advance > 0 ? advance : dots.length / 2;
    for (int k = 0; k < count && firstParticle + k < fish.length; k++) {
      Fish p = fish[firstParticle + k];
      if (dots.length == 0) {
        p.triggerFade();
        continue;
      }
      pick(k, count, dots);
      spot.set(x + spot.x * scale, y + spot.y * scale, z);
      if (force) {
        p.launchTo(spot);
      } else {
        p.setAim(random.nextFloat(), spot.x, spot.y, spot.z, BURST);
        p.startRetreat();
      }
      // Fish's moves leave these alone: full alpha, and a size that grows into its pulse now.
      p.weight = 1;
      p.waiting = true;
      p.growing = true;
      p.baseScale = 1;
      p.drag = 0;
    }
    return count;
  }

  /** Sets spot to the place, in font units, of particle k of count in the selected glyph. */
  private void pick(int k, int count, float[] dots) {
    int n = dots.length / 2;
    int d = count <= n ? k * n / count : k < n ? k : -1;
    if (d < 0 && lengths[glyph] == 0) d = (k - n) % n;
    if (d >= 0) {
      spot.set(dots[2 * d], dots[2 * d + 1], 0);
      return;
    }
    float[] l = lines[glyph];
    float at = (k - n + 0.5f) * lengths[glyph] / (count - n);
    for (int i = 0; i < l.length; i += 4) {
      float len = length(l, i);
      if (at <= len || i + 4 == l.length) {
        float t = Math.min(at / len, 1f);
        spot.set(l[i] + (l[i + 2] - l[i]) * t, l[i + 1] + (l[i + 3] - l[i + 1]) * t, 0);
        return;
      }
      at -= len;
    }
  }
}
