/*
 * Runs a scene drawn with OpenGL ES 1.0 into an offscreen FramebufferRenderer. The scene has
 * flakes (Fish) laid out by a CountdownDisplay, spark bursts traced along ShapeSet outlines, an
 * 80-step color fade and MediaPlayer music that cycles through enabled tracks. Public setters
 * called from outside only store flags and values. update() reads them on the next frame: it
 * handles input, advances the camera, flakes, particles and sparks, and starts color transitions
 * from the clock or from timers. render() then applies the color fade, draws the flakes, the halo
 * and the sparks, and presents through renderer.render(). Surface changes set resumePending, so
 * the viewport is rebuilt at the start of the next update.
 */
package app.game;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.opengl.GLES10;
import android.opengl.GLU;

import java.util.Calendar;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import callbacks.SceneCallbacks;

import app.render.FramebufferRenderer;

import engine.BaseScene;

import app.reminder.Camera;
import app.reminder.CountdownDisplay;
import app.reminder.Fish;
import app.reminder.Particles;
import app.reminder.ReminderManager;
import app.reminder.ShapeSet;
import app.reminder.SpawnCounter;
import app.reminder.Spark;

import graphics.AssetLoader;
import graphics.GlHelper;
import graphics.Layer;
import graphics.Shaker;
import graphics.SpriteBatch;
import graphics.TextureAtlas;
import graphics.TextureRegion;

import host.GlView;

import geometry.Vector2;
import geometry.Vector3;

import com.norlano.lw.clockdown.lite.gle.ClockDownWS;
import com.norlano.lw.clockdown.lite.gle.R;

public class GameScene extends BaseScene implements SceneCallbacks {
  /**
   * The flakes array holds MAX_FLAKES entries: 20 * 20 * 5 = 2000.
   */
  final int GRID_W = 20;
  final int GRID_H = 20;
  final int MAX_FLAKES = GRID_W * GRID_H * 5;
  /**
   * Evaluates to 100 * 3 = 300, the same count initScene allocates for the sparks array.
   */
  final int MAX_SLOTS = 100 * 3;
  public boolean debugEnabled = false;
  float camX = 0;
  float camY = 0;
  /**
   * Layout scale. setMode uses it for spark offsets and applyTouch uses it for the size of the hit
   * box. Only setAnchor replaces it.
   */
  float scale = 0.7f;
  FramebufferRenderer renderer;
  /**
   * Seven per-slot RGB triples, where a slot index (activeSlot, currentSlot) selects one column
   * from baseX, baseY and baseZ. paletteR/G/B hold these same array objects, so a write through
   * either name changes both.
   */
  float[] baseX = new float[]{1f, 1f, 1f, 0.53f, 0.27f, 0.39f, 0.25f};
  float[] baseY = new float[]{0.25f, 0.9f, 0.61f, 0.02f, 0.38f, 0.97f, 1.0f};
  float[] baseZ = new float[]{0.25f, 0.26f, 0.25f, 1f, 1f, 1f, 0.46f};

  /**
   * Checked at the start of render(). When set, onSurfaceReady() rebuilds the viewport, and that
   * call clears the flag again.
   */
  boolean resetPending = false;

  Context appContext;
  AssetManager assets;
  GlView surface;

  /**
   * Decided once, on the first loadTextures call. When false, buildLevelLayout halves every atlas
   * coordinate to match the 512 texture.
   */
  boolean useLargeTexture = true;

  /**
   * The first call picks the atlas file from the surface size, and the small file is chosen only
   * when both sides are under 800. For example, 720x1280 keeps the large texture because the
   * height is not under 800. Later calls reuse the same atlas and only reload it.
   */
  public void loadTextures() {
    if (textures == null) {
      int screenHeight = surface.getHeight();

      String textureFile;
      if (surface.getWidth() < 800 && screenHeight < 800) {
        useLargeTexture = false;
        textureFile = "textura512.png";
      } else {
        textureFile = "textura.png";
      }

      textures = new TextureAtlas(surface, resources, textureFile, true);
    } else { // the atlas already exists: reload it into the current GL context
      textures.reload();
    }
  }

  /**
   * slots is a compacted list of slot indices padded with -1 (see compactIndices), so the first
   * len entries are the valid ones. The method picks one at random and avoids repeating
   * currentSlot. Example: slots {2,5,-1,...} gives len 2. A pick of 1 gives 5, but if currentSlot
   * is 5 it steps to slots[0] = 2.
   */
  void pickSlot(int slots[]) {
    int len = 0;
    for (int i = 0; i < slots.length; i++)
      if (slots[i] != -1) len++;

    if (len != 0) {
      int pick = (int) (random.nextFloat() * len);
      activeSlot = slots[pick];

      // With a single candidate that equals currentSlot, (pick + 1) % 1 is 0, so the same slot is
      // kept.
      if (activeSlot != -1) {
        if (currentSlot == activeSlot) {
          activeSlot = slots[(pick + 1) % len];
        }
        return;
      }
    }
    // When no slot is listed, the target stays on the current slot, so the transition only fades
    // brightness.
    activeSlot = currentSlot;
  }

  AssetLoader resources;

  /**
   * Only stores the point. applyTouch consumes it on the next update, so several touches between
   * frames collapse into the last one.
   */
  public void setTouchPoint(float x, float y) {
    touchX = x;
    touchY = y;
    touchPending = true;
  }

  /**
   * Parallel arrays indexed by track position 0..11. initScene fills the ids, start offsets in
   * milliseconds and volumes.
   */
  int trackIds[] = new int[12];
  boolean trackEnabled[] = new boolean[12];
  int trackStarts[] = new int[12];
  float trackVolumes[] = new float[12];
  /**
   * Index of the track playTrack will start next. It is advanced past the track just started.
   */
  int trackIndex = 0;
  MediaPlayer player = null;
  boolean musicEnabled;
  /**
   * Source of drag events for processEvents. While it is null, drag scrolling is skipped.
   */
  GlHelper trackListener = null;
  /**
   * setScrollStep sets this to half the step. processEvents divides by it, so larger values scroll
   * farther for the same drag.
   */
  float scrollSpeed = 1;

  public void setTrackListener(GlHelper l) {
    trackListener = l;
  }

  public void setCountdownsEnabled(boolean on) {
    sprites.setEnabled(on);
    world.setEnabled(on);
  }

  /**
   * colors has one entry per slot, with -1 marking a slot as excluded. Example: {0,-1,3} becomes
   * dayColors {0,2,-1,...}. colors must not be longer than dayColors (7 entries).
   */
  public void setDayColors(int colors[]) {
    compactIndices(colors, dayColors);
  }

  public void setNightColors(int colors[]) {
    compactIndices(colors, nightColors);
  }

  /**
   * When timerActive is set and day/night is off, update picks a new fly mode every timerInterval
   * ms (default 30 * 60 * 1000 = 1,800,000). A timerNext of 0 makes the first switch happen on the
   * next update.
   */
  boolean timerActive = false;
  long timerInterval = 30 * 60 * 1000;
  long timerNext = 0;
  int timerSlot = 0;

  /**
   * When day/night is off, this timer runs a color transition over all seven slots (dayRows) every
   * repeatInterval ms.
   */
  boolean repeatTimer = false;
  long repeatNext = 0;
  long repeatInterval = 30 * 60 * 1000;

  /**
   * Zeroing repeatNext makes the first transition fire on the next update rather than after a full
   * interval.
   */
  public void setRepeatTimer(boolean enabled, long interval) {
    repeatTimer = enabled;
    repeatInterval = interval;
    repeatNext = 0;
  }

  /**
   * Slot 3 means "rotate randomly on a timer". Any other value fixes the Fish mode immediately and
   * stops the timer.
   */
  public void setFlyMode(int slot, long interval) {
    if (slot == 3) {
      timerActive = true;
      timerInterval = interval;
      timerNext = 0;
    } else {
      timerActive = false;
      timerSlot = slot;
      Fish.setMode(slot);
    }
  }

  /**
   * Together with newYearMode, gates spark spawning in update and spark drawing in render.
   */
  boolean running;
  boolean dragScrolling = true;

  /**
   * New Year mode (either flag) replaces treeType with -1 and resets the burst timer; setMode is
   * re-run so positions match the new mode.
   */
  public void applyMode(boolean newYear, boolean newYearAlternate, int treeType) {
    // year 2023 changes which shape update uses for the fourth New Year group. In New Year mode,
    // burstTimer = 1 delays the first spawnCount increase by one second.
    newYearMode = newYearAlternate || newYear;
    year = newYear ? 2023 : 2022;
    world.compact = newYearMode;
    if (newYearMode) {
      this.treeType = -1;
      burstTimer = 1;
    } else
      setTreeType(treeType);

    setMode(mode);
  }

  /**
   * update recomputes isDaylight each frame and compares it with lastDaylight. A difference starts
   * a day or night transition.
   */
  boolean isDaylight;
  boolean lastDaylight;
  boolean dayNightEnabled = true;
  boolean playingFlag = true, visibleFlag = true, dayNightColorChange = true;
  /**
   * Identity order 0..6. The repeat timer passes it to pickSlot so every slot is a candidate.
   */
  int dayRows[] = new int[]{0, 1, 2, 3, 4, 5, 6};
  int dayColors[] = new int[]{0, 1, 2, 3, 4, 5, 6};
  int nightColors[] = new int[]{0, 1, 2, 3, 4, 5, 6};

  public void setFixedAngle(float angle) {
    camera.setFixedAngle(angle);
  }

  public void scrollCamera(float amount) {
    camera.scroll(amount);
  }

  /**
   * Turning day/night off clamps timerSlot to 0 or 1 (2 becomes 0) and applies it. Then either the
   * repeat timer is armed to fire at once, or the stored base color is restored.
   */
  public void setDayNightEnabled(boolean on) {
    dayNightEnabled = on;
    if (!dayNightEnabled) {
      if (timerSlot > 1)
        timerSlot = 0;
      Fish.setMode(timerSlot);

      if (repeatTimer) {
        repeatNext = 0;
      } else
        particles.setColor(colorR, colorG, colorB, colorA);
    } else {
      // Hours 7 through 16 count as daylight, the same window update uses.
      Calendar cal = Calendar.getInstance();
      int timeOfDay = cal.get(Calendar.HOUR_OF_DAY);
      if (timeOfDay < 17 && timeOfDay > 6) isDaylight = true;
      else isDaylight = false;

      // forces the day/night switch on the next update
      lastDaylight = !isDaylight;
    }
  }

  public void setTouchEnabled(boolean t) {
    touchEnabled = t;
  }

  public void setFixedAngleEnabled(boolean enabled) {
    fixedAngleEnabled = enabled;
  }

  /**
   * Unpausing reapplies the skin, which overwrites every slotColors entry written by the pattern
   * cycling that update runs while paused.
   */
  public void setPaused(boolean pause) {
    paused = pause;
    if (!pause)
      setSkin(skinIndex);
  }

  public void setRunning(boolean run) {
    running = run;
  }

  public void setNewYearMessage(String text) {
    world.setNewYearMessage(text);
  }

  public void setInclusive(boolean inclusive) {
    world.setInclusive(inclusive);
  }

  /**
   * Also resets the world when switched on, so the new order takes effect immediately.
   */
  public void setTimeOnTop(boolean on) {
    world.setCycling(on);
    sprites.setNotifyFirst(on);
    if (on) resetWorld();
  }

  public void resetWorld() {
    world.reset();
  }

  public void setPadDays(boolean padDays) {
    world.setPadDays(padDays);
  }

  public void setChristmasMessage(String text) {
    world.setChristmasMessage(text);
  }

  public void setTrail(boolean active) {
    camera.setTrail(active);
  }

  public void setPauseDuration(int duration) {
    world.setPauseDuration(duration);
  }

  public void setDayNightColorChange(boolean change) {
    dayNightColorChange = change;
  }

  /**
   * Only mode 1 enables drag scrolling. Every other value disables it.
   */
  public void setScrollMode(int scrollMode) {
    dragScrolling = false;
    if (scrollMode == 1) {
      dragScrolling = true;
    }
  }

  public void setNewYearTexture(int texture) {
    newYearTexture = texture;
  }

  public void setLongDate(boolean longDate) {
    world.setLongDate(longDate);
  }

  public void setLevelId(int value) {
    levelIndex = value;
  }

  public void setSkipDst(boolean skip) {
    world.setSkipDst(skip);
  }

  public void setRenderResolution(int resolution) {
    renderer.setQuality(resolution);
  }

  public void setSparkle(boolean boo) {
    world.setMovable(boo);
  }

  public void setTwentyFourHour(boolean twentyFourHour) {
    world.setTwentyFourHour(twentyFourHour);
  }

  public void setDiamondTexture(boolean on) {
    diamondTexture = on;
  }

  public void setAltFlakes(boolean on) {
    altFlakes = on;
  }

  public void setBlendMode(int blend) {
    // Mode 0 selects additive GL_ONE, GL_ONE blending for sparks in render. Any other value keeps
    // the source-alpha blend.
    additiveBlend = blend == 0;
  }

  /**
   * Sizes 0, 1 and 2 map to 0.5, 0.725 and 1. Any other value returns early and keeps the previous
   * specialScale.
   */
  public void setFlakeSize(int size) {
    float s;
    if (size == 0) {
      s = 0.5f;
    } else if (size == 1) {
      s = 0.725f;
    } else if (size == 2) {
      s = 1;
    } else {
      return;
    }
    specialScale = s;
  }

  public void addReminder(int id, int day, int month, String label, boolean enabled) {
    sprites.setReminder(id, day, month, label, enabled);
  }

  public void updateReminder(int defaultInterval, int shortInterval, int mediumInterval, int numDivisions) {
    sprites.setIntervals(defaultInterval, shortInterval, mediumInterval, numDivisions);
  }

  /**
   * x and y are the world units computed by applyTouch, not screen pixels.
   */
  public void touchWorld(float x, float y) {
    world.moveAnchor(x, y);
  }

  /**
   * Wide landscape screens get a wider particle field. Past an aspect of 1.66, the x scale grows
   * by 0.3 for each further 0.44. Example: 1920x1080 has aspect 1.778, so t = 0.118 and mult ≈
   * 1.08, which gives an x scale of about 1.62.
   */
  void setViewport(int width, int height) {
    GL10 gl = surface.getGl();

    float aspect = (float) width / height;
    float t = (aspect - 1.66f);
    float mult = 1;
    if (t > 0)
      mult += t / 0.44f * 0.3f;
    if (width < height) {
      camera.setView(24.699999f, 13f);
      particles.setScale(1, 1.2f, 1.3f);
    } else {
      camera.setView(15f, 10f);
      particles.setScale(1.5f * mult, 1, 1);
    }

    // Clears to opaque black before the viewport and projection are reset.
    GLES10.glClearColor(0, 0, 0, 1);
    GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT);

    GLES10.glViewport(0, 0, width, height);

    GLES10.glMatrixMode(GLES10.GL_PROJECTION);
    GLES10.glLoadIdentity();

    // 67 degree vertical field of view with near 0.5 and far 60. The modelview matrix is left at
    // identity for render to build on.
    GLU.gluPerspective(gl, 67.0f, aspect, 0.5f, 60.0f);

    GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
    GLES10.glLoadIdentity();
  }

  /**
   * sceneA holds four regions selected by flake.variant for alternate flakes. sceneB replaces the
   * region for the leading flakes in diamond mode.
   */
  TextureRegion sceneA[];
  TextureRegion sceneB;
  int skinIndex;

  /**
   * Clamps only from above (7 becomes 6; negative values pass through). Every slotColors entry
   * gets the same palette index.
   */
  public void setSkin(int index) {
    skinIndex = index > 6 ? 6 : index;

    for (int i = 0; i < slotColors.length; i++) {
      slotColors[i] = skinIndex;
    }
  }

  int dayFlyMode, nightFlyMode, currentSlot;

  /**
   * The new mode is applied at once only if the current phase is day. Otherwise it waits for the
   * next day transition in update.
   */
  public void setDayFlyMode(int index) {
    dayFlyMode = index;

    if (dayNightEnabled && lastDaylight) {
      Fish.setMode(index);
    }
  }

  public void setNightFlyMode(int index) {
    nightFlyMode = index;

    if (dayNightEnabled && !lastDaylight) {
      Fish.setMode(index);
    }
  }

  public void setCurrentSlot(int index) {
    currentSlot = index;
  }

  /**
   * The color is updated immediately only during day with day/night on. Otherwise the value is
   * used by the next day transition.
   */
  public void setDayBrightness(float value) {
    dayBrightness = value;
    if (dayNightEnabled && lastDaylight) {
      particles.setColor(colorR, colorG, colorB, value);
    }
  }

  public void setNightBrightness(float value) {
    nightBrightness = value;
    if (dayNightEnabled && !lastDaylight) {
      particles.setColor(colorR, colorG, colorB, value);
    }
  }

  /**
   * Seconds accumulated by update. onIdle resets the particles and this timer once it reaches
   * 10000.
   */
  float frameTimer = 0;

  @Override
  public void onIdle() {
    if (frameTimer >= 10000) {
      frameTimer = 0;
      particles.reset();
    }
  }

  @Override
  public void update(float dt1) {

    // Clamps the step to 0.1 s, so a stall of several seconds advances the simulation by at most
    // 0.1.
    float dt = dt1 > 0.1f ? 0.1f : dt1;

    // onSurfaceChanged only sets this flag. The viewport is rebuilt here, on the frame loop.
    if (resumePending) {
      onSurfaceReady();
    }

    frameTimer += dt;
    processEvents();

    camera.rotation = cameraAngle;

    // The shakers are driven only when the camera angle changed. lastAngle starts at -5000, so the
    // first frame always shakes them.
    float angle = camera.update(dt);

    if (lastAngle != angle)
      shakerA.shake(-angle);

    if (lastAngle != angle)
      shakerB.shake(-angle);

    if (lastAngle != angle)
      shakerC.shake(-angle);

    sprites.checkReminders();
    world.update(dt);

    // Per-frame budget, truncated to int: 5000 * dt in Fish mode 2, otherwise 40 * dt. At dt 0.016
    // that gives 80 or 0, and at dt 0.1 it gives 500 or 4.
    int flakesCounterTarget = (int) ((Fish.getMode() == 2 ? 5000 : 40) * dt);

    for (int i = 0; i < MAX_FLAKES; i++) {
      // Records the latest state of flakes 0 and 1 only.
      if (i <= 1) {
        int tap = flakes[i].state;
        if (tap != lastTapIndex[i]) {
          lastTapIndex[i] = tap;
        }
      }

      // Once the budget goes negative only flakes with a non-zero state keep updating.
      if ((flakesCounterTarget >= 0) || flakes[i].state != 0) {
        // Each update that returns true spends one unit of the budget.
        if (flakes[i].update(dt, i)) flakesCounterTarget--;
      }
    }

    particles.update(dt);
    Calendar cal = Calendar.getInstance();
    int timeOfDay = cal.get(Calendar.HOUR_OF_DAY);

    // Same daylight window as setDayNightEnabled(): 7..16.
    if (timeOfDay < 17 && timeOfDay > 6) isDaylight = true;
    else isDaylight = false;

    // Only with dayNightEnabled set does the clock drive transitions; otherwise the timers below
    // do.
    if (dayNightEnabled && isDaylight != lastDaylight) {
      lastDaylight = isDaylight;
      if (lastDaylight) {
        startTransition(dayColors, dayBrightness);
        Fish.setMode(dayFlyMode);
      } else {
        startTransition(nightColors, nightBrightness);
        Fish.setMode(nightFlyMode);
      }
    }

    // The timers below drive changes only while day/night is off.
    if ((timerActive || repeatTimer) && !dayNightEnabled) {
      Calendar c = Calendar.getInstance();

      // Each firing schedules the next one repeatInterval ms later and fades over all seven slots
      // at the stored brightness colorA.
      if (repeatTimer && repeatNext < c.getTimeInMillis()) {
        repeatNext = c.getTimeInMillis() + repeatInterval;

        startTransition(dayRows, colorA);
      }

      if (timerActive && timerNext < c.getTimeInMillis()) {
        timerNext = c.getTimeInMillis() + timerInterval;
        // Draws 0..2. If the draw equals the current slot, the slot steps to the next one instead,
        // so the mode always changes. Example: timerSlot 1 with a draw of 1 gives 2.
        int activeTimer = (int) (random.nextFloat() * 3);
        if (activeTimer == timerSlot) timerSlot = (timerSlot + 1) % 3;
        else timerSlot = activeTimer;

        Fish.setMode(timerSlot);
      }
    }

    lastAngle = angle;

    // Spark physics keeps running while the banner countdown is positive, or at any time for tree
    // types up to 3.
    float banner = bannerTimer;
    if (banner > 0 || treeType <= 3) {
      bannerTimer = banner - dt;
      for (int i = 0; i < sparks.length; i++) {
        sparks[i].updatePhysics(dt);
      }
    }

    // Everything below is the spark spawning, which runs only while running or in New Year mode.
    if (!running && !newYearMode) return;

    // Pattern cycling. patternTimer (10..15 s) switches the pattern type, while patternInterval
    // refreshes the colors at the rate set by resetTimer for that type.
    if (paused) {
      float timeLeft = patternTimer -= dt;

      patternInterval -= dt;

      if (timeLeft <= 0) {
        resetPattern();

        randomizeTimer();
        resetTimer();
      }

      if (patternInterval <= 0) {
        resetPattern();
        resetTimer();
      }
    }

    // New Year mode traces four shapes side by side. spawnCount grows by 2 every 0.15 s up to the
    // total point count, so each wave shows more points than the last.
    if (newYearMode) {
      spawnTimer -= dt;

      if ((burstTimer -= dt) < 0) {
        burstTimer = 0.15f;
        spawnCount += 2;
      }

      // Shape indices for the four groups. Year 2023 swaps the last group to shape 3; inds[2] is
      // already 2.
      int inds[] = new int[]{2, 0, 2, 2};
      if (year == 2023) {
        inds[3] = 3;
        inds[2] = 2;
      }
      int len = 0;
      for (int i = 0; i < 4; i++) {
        len += shapeSet.shapes[inds[i]].length / 2;
      }

      int max = spawnCount < len ? spawnCount : len;
      // A new wave starts only when spawnCounter.active has reached max and the spawn interval has
      // run out.
      if (spawnCounter.active >= max && spawnTimer < 0) {
        spawnTimer = spawnInterval;

        int index = 0;
        int particleIndex = 1;
        int dd = 0;
        for (int s = 0; s < 4; s++) {
          float[] shape = shapeSet.shapes[inds[s]];
          int points = shape.length / 2;
          int i = 0;
          int group = 0;
          // dd counts points across all four shapes, so the wave never launches more than max
          // sparks in total.
          while (i < points && ++dd <= max) {
            // A free spark has blendMode 0. The search resumes from the last launched index
            // instead of 0.
            for (int j = index; j < sparks.length; j++) {
              Spark spark = sparks[j];
              if (spark.blendMode == 0) {
                // Groups are spaced 3.8 apart starting at -3.0; shape coordinates are scaled by
                // 0.6.
                float x = s * 3.8f + -3.0f + camX + offsetX;
                spark.launch(1, x + shape[i * 2] * 0.6f, offsetY + camY + shape[i * 2 + 1] * 0.6f, newYearTexture);
                // group cycles 0..3 and particleIndex is 1, 9, 17 or 25 per shape. render uses
                // this index into slotColors to pick the spark's color.
                sparks[j].index = group + particleIndex;
                group++;
                group %= 4;
                index = j;
                break;
              }
            }
            i++;
          }

          particleIndex += 8;
        }
      }
    } else {

      // Tree types 0 and 1 launch one spark per outline point. max is min(spawnCount, point
      // count), so the outline fills in two points at a time.
      if (treeType <= 1) {
        float timeLeft = spawnTimer -= dt;

        if ((burstTimer -= dt) < 0) {
          burstTimer = 0.15f;
          spawnCount += 2;
        }

        int max = shapeSet.mirroredOutline.length / 2;
        if (spawnCount < shapeSet.mirroredOutline.length / 2) max = spawnCount;

        if (spawnCounter.active >= max && timeLeft < 0) {
          spawnTimer = spawnInterval;

          int index = 0;

          for (int i = 0; i < max; i++) {
            for (int j = index; j < sparks.length; j++) {
              Spark spark = sparks[j];
              if (spark.blendMode == 0) {
                // treeSize + 1 scales both the spark and its outline position. A treeSize of 0.5
                // gives 1.5.
                float size = treeSize + 1;
                spark.launch(size, camX + offsetX + shapeSet.mirroredOutline[i * 2] * size, offsetY + camY + shapeSet.mirroredOutline[i * 2 + 1] * size, treeType);
                sparks[j].index = i;
                index = j;
                break;
              }
            }
          }
        }
      } else {
        // Other tree types explode all sparks from the first outline point on a fixed 0.18 s
        // cadence. burstIndex tells each spark its place in the burst.
        float timeLeft = spawnTimer -= dt;

        if ((burstTimer -= dt) < 0) {
          burstTimer = 0.15f;
          spawnCount += 2;
        }

        int max = shapeSet.mirroredOutline.length / 2;
        // The max from the outline length is overwritten: 15 sparks for tree types above 3,
        // otherwise 8.
        if (treeType > 3) max = 15;
        else max = 8;

        if (spawnCounter.active >= max && timeLeft < 0) {
          spawnTimer = 0.18f;

          int index = 0;
          int burstIndex = 0;
          int particleIndex = 1;
          for (int i = 0; i < max; i++) {
            for (int j = index; j < sparks.length; j++) {
              Spark spark = sparks[j];
              if (spark.blendMode == 0) {
                spark.explode(treeSize + 1, camX + offsetX + shapeSet.mirroredOutline[0], offsetY + camY + shapeSet.mirroredOutline[1], treeType, burstIndex);
                sparks[j].index = particleIndex;
                particleIndex++;
                burstIndex++;
                index = j;
                break;
              }
            }
          }
        }
      }
    }
  }

  TextureAtlas textures;
  Fish[] flakes;
  Particles particles;
  Camera camera;
  CountdownDisplay world;
  ReminderManager sprites;
  Shaker shakerA, shakerB, shakerC;
  Layer layer;

  Spark[] sparks;
  SpawnCounter spawnCounter;

  /**
   * The atlas reload must come before buildLevelLayout, because the regions are built on it.
   */
  public void onRestart() {
    loadTextures();
    buildLevelLayout();
    renderer.reset();
  }

  @Override
  public void onPause() {
    renderer.release();
  }

  public void pauseMusic() {
    releasePlayer();
  }

  @Override
  public void onStop() {

  }

  @Override
  public void onDestroy() {

  }

  /**
   * Clears both pending flags so neither update nor render rebuilds the viewport again until the
   * next surface change.
   */
  @Override
  public void onSurfaceReady() {
    resumePending = false;
    if (debugEnabled) {
      textures.reload();
    }
    resetPending = false;
    setViewport(surface.getWidth(), surface.getHeight());
  }

  @Override
  public void onSurfaceChanged() {
    // Only the offscreen target is resized now. The viewport follows on the next update through
    // resumePending.
    resumePending = true;
    renderer.setSize(surface.getWidth(), surface.getHeight());
  }

  @Override
  public void render(float frameTime, float unused) {
    if (resetPending) {
      onSurfaceReady();
    }
    // Same 0.1 s clamp as update. Here it only drives the halo pulse.
    float dt = frameTime > 0.1f ? 0.1f : frameTime;

    GL10 gl = surface.getGl();
    // Everything below draws into the offscreen target, which renderer.render() presents at the
    // end.
    renderer.bind();
    // Uses the renderer's size, which can differ from the surface once setRenderResolution changes
    // the quality.
    setViewport(renderer.getWidth(), renderer.getHeight());
    GLES10.glDisable(GLES10.GL_DEPTH_TEST);
    GLES10.glDisable(GLES10.GL_DITHER);
    GLES10.glEnable(GLES10.GL_TEXTURE_2D);
    GLES10.glShadeModel(GLES10.GL_SMOOTH);
    GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE);
    GLES10.glEnable(GLES10.GL_BLEND);
    GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT);
    GLES10.glLoadIdentity();
    // The background and foreground particles are drawn untextured and unblended, before the
    // camera transform is applied.
    GLES10.glDisable(GLES10.GL_BLEND);
    GLES10.glEnable(GLES10.GL_DITHER);
    GLES10.glDisable(GLES10.GL_TEXTURE_2D);
    particles.drawBackground();
    particles.drawForeground();
    Vector3 cameraPos = camera.position;
    // Places the eye at (x, y + z*sin(pitch), z*cos(pitch)) looking at the origin with y up. A
    // pitch of 0 gives the camera position unchanged.
    GLU.gluLookAt(gl, cameraPos.x, cameraPos.y + (float) (cameraPos.z * Math.sin(pitch)),
        (float) Math.cos(pitch) * camera.position.z, 0, 0, 0, 0, 1, 0);
    GLES10.glEnable(GLES10.GL_TEXTURE_2D);
    GLES10.glShadeModel(GLES10.GL_SMOOTH);
    GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE);
    GLES10.glEnable(GLES10.GL_BLEND);
    GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE);
    painter.begin(textures);
    GLES10.glDisable(GLES10.GL_DITHER);

    // 80-step color fade; the target slot is switched in at the halfway point
    int step = animStep;
    // One step per rendered frame, not per second. The tint moves from white toward the target
    // slot's color in 40 steps and back in 40, while colorR/G/B slide from the old slot's color to
    // the new one over all 80. Example: target slot 3 has baseX 0.53, so tintRDelta = -0.47 / 40 =
    // -0.01175 and tintR bottoms out near 0.53 at step 40.
    if (step >= 1 && step <= 80) {
      tintR += tintRDelta;
      tintG += tintGDelta;
      tintB += tintBDelta;
      colorR += colorStepR;
      colorG += colorStepG;
      colorB += colorStepB;
      brightnessLevel += fadeStep;
      // The flake texture switches when the tint is deepest, and the tint then reverses back
      // toward white.
      if (step == 40) {
        currentSlot = activeSlot;
        tintRDelta = -tintRDelta;
        tintGDelta = -tintGDelta;
        tintBDelta = -tintBDelta;
      }
      // Snaps to the exact targets to remove float drift. animStep then becomes 81, which stops
      // the block.
      if (step == 80) {
        tintR = 1;
        tintG = 1;
        tintB = 1;
        colorR = baseX[activeSlot];
        colorG = baseY[activeSlot];
        colorB = baseZ[activeSlot];
        brightnessLevel = fadeTarget;
      }
      particles.setColor(colorR, colorG, colorB, brightnessLevel);
      animStep++;
    }

    float flakeScale = 0.625f;
    float glowScale = 0.7f;
    float activeScale;
    TextureRegion flakeRegion;
    // levelIndex selects which region set and scales the flakes use. Unknown values fall back to
    // the last branch.
    if (levelIndex == 0) {
      flakeRegion = dayRowsScenes[currentSlot];
      flakeScale = 0.36f;
      activeScale = 0.27f;
    } else if (levelIndex == 1) {
      flakeRegion = nightScenes[currentSlot];
      flakeScale = 0.45f;
      activeScale = 0.35f;
    } else if (levelIndex == 2) {
      flakeRegion = frameScenes[currentSlot];
      flakeScale = 0.736f;
      activeScale = 0.56f;
      glowScale = 0.736f;
    } else if (levelIndex == 3) {
      flakeRegion = dayRowsScenes[currentSlot];
      flakeScale = 0.5f;
      activeScale = 0.5f;
      glowScale = 1;
    } else if (levelIndex == 4) {
      flakeRegion = nightScenes[currentSlot];
      // Level 4 keeps the default flakeScale of 0.625.
      activeScale = 0.625f;
      glowScale = 1;
    } else if (levelIndex == 5) {
      flakeRegion = frameScenes[currentSlot];
      flakeScale = 1;
      activeScale = 1;
      glowScale = 1;
    } else {
      flakeRegion = dayRowsScenes[currentSlot];
      flakeScale = 0.36f;
      activeScale = 0.27f;
      glowScale = 0.5f;
    }

    // showAlt can only be true when altFlakes is, so the checks below that OR it with altFlakes
    // reduce to altFlakes && sway == 1.
    boolean showAlt = altFlakes;
    if (Fish.getMode() != 1) {
      showAlt = false;
    }
    int drawn;
    if (countdownHidden) {
      drawn = 0;
      // Only flakes from extent on are visited here, so the activeScale branch below is never
      // taken in this mode.
      for (int i = world.extent; i < MAX_FLAKES; i++) {
        Fish flake = flakes[i];
        if (flake.active) {
          int tap = flake.state;
          if (tap == 6) {
            float size = flakeScale;
            TextureRegion region;
            if ((showAlt && flake.sway == 1 || altFlakes && flake.sway == 1) && tap == 6) {
              region = sceneA[flake.variant];
              size = specialScale;
            } else {
              if (flake.flapping) {
                Vector3 pos = flake.position;
                // Flapping flakes get an extra untinted glow quad (sceneJ) sized weight * flapTime
                // * glowScale, and it counts toward drawn.
                painter.draw(pos.x, pos.y, pos.z, flake.orientation.matrix, 1, 1, 1, 1, flake.weight * flake.flapTime * glowScale, sceneJ);
                drawn++;
              }
              region = flakeRegion;
            }
            Vector3 pos = flake.position;
            if (i < world.extent) {
              painter.draw(pos.x, pos.y, pos.z, flake.orientation.matrix, tintR, tintG, tintB, flake.weight, flake.size * activeScale, region);
            } else {
              painter.draw(pos.x, pos.y, pos.z, flake.orientation.matrix, tintR, tintG, tintB, flake.weight, flake.size * size, region);
            }
            drawn++;
          }
        }
      }
    } else if (diamondTexture) {
      drawn = 0;
      for (int i = 0; i < MAX_FLAKES; i++) {
        Fish flake = flakes[i];
        if (flake.active) {
          float size;
          TextureRegion region;
          if ((showAlt && flake.sway == 1 || altFlakes && flake.sway == 1) && flake.state == 6) {
            region = sceneA[flake.variant];
            size = specialScale;
          } else {
            if (flake.flapping) {
              Vector3 pos = flake.position;
              painter.draw(pos.x, pos.y, pos.z, flake.orientation.matrix, 1, 1, 1, 1, flake.weight * flake.flapTime * glowScale, sceneJ);
              drawn++;
            }
            size = flakeScale;
            region = flakeRegion;
          }
          Vector3 pos = flake.position;
          if (i < world.extent) {
            // Flakes before extent and before activeCount are drawn with sceneB at fixed
            // scales, replacing their region.
            painter.draw(pos.x, pos.y, pos.z, flake.orientation.matrix, tintR, tintG, tintB, flake.weight, flake.size * 0.27f, sceneB);
          } else if (i < world.activeCount) {
            painter.draw(pos.x, pos.y, pos.z, flake.orientation.matrix, tintR, tintG, tintB, flake.weight, flake.size * 0.36f, sceneB);
          } else {
            painter.draw(pos.x, pos.y, pos.z, flake.orientation.matrix, tintR, tintG, tintB, flake.weight, flake.size * size, region);
          }
          drawn++;
        }
      }
    } else {
      // Default mode draws every active flake. Those before world.extent use activeScale and the
      // rest use the level's flake scale.
      drawn = 0;
      for (int i = 0; i < MAX_FLAKES; i++) {
        Fish flake = flakes[i];
        if (flake.active) {
          float size;
          TextureRegion region;
          if ((showAlt && flake.sway == 1 || altFlakes && flake.sway == 1) && flake.state == 6) {
            region = sceneA[flake.variant];
            size = specialScale;
          } else {
            if (flake.flapping) {
              Vector3 pos = flake.position;
              painter.draw(pos.x, pos.y, pos.z, flake.orientation.matrix, 1, 1, 1, 1, flake.weight * flake.flapTime * glowScale, sceneJ);
              drawn++;
            }
            size = flakeScale;
            region = flakeRegion;
          }
          Vector3 pos = flake.position;
          if (i < world.extent) {
            if (i >= 0) {
              painter.draw(pos.x, pos.y, pos.z, flake.orientation.matrix, tintR, tintG, tintB, flake.weight, flake.size * activeScale, region);
            }
          } else {
            painter.draw(pos.x, pos.y, pos.z, flake.orientation.matrix, tintR, tintG, tintB, flake.weight, flake.size * size, region);
          }
          drawn++;
        }
      }
    }

    // pulsing halo at the spawn point
    if (treeType > 1 && running) {
      // The pulse rises at 1 per second up to 1, then falls at half that rate down to 0.5, then
      // rises again. Starting from 0, the first rise is longer. Afterward, up takes 0.5 s and down
      // takes 1 s.
      boolean growing = haloGrowing;
      haloPulse = growing ? haloPulse + dt : haloPulse - dt / 2;
      float pulse = haloPulse;
      if (pulse >= 1 && growing) {
        haloGrowing = false;
      } else if (pulse <= 0.5f && !growing) {
        haloGrowing = true;
      }
      float[] outline = shapeSet.mirroredOutline;
      // The frame quad size runs from ((0.5-0.5)*0.2+0.9)*14 = 12.6 to 14.0. The glow below scales
      // directly with the pulse, from 7 to 14.
      painter.draw(camX + offsetX + outline[0], offsetY + camY + outline[1] + 0.5f, 0, flakes[0].orientation.matrix, 1, 1, 1, 1,
          ((pulse - 0.5f) * 0.2f + 0.9f) * 14, frameScenes[currentSlot]);
      painter.draw(camX + offsetX + outline[0], offsetY + camY + outline[1] + 0.5f, 0, flakes[0].orientation.matrix, 1, 1, 1, 1,
          haloPulse * 14, sceneJ);
    }
    // The flake batch is flushed only if something was queued. A new batch is then opened for the
    // sparks.
    if (drawn > 0) {
      painter.end();
    }
    painter.begin(textures);

    int sparkCount;
    // Additive mode uses GL_ONE, GL_ONE. New Year texture 2, and tree types 4 and 5, switch back
    // to source-alpha, since they draw atlas regions instead of tinted frames.
    if (additiveBlend) {
      GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE);
      if (running || newYearMode) {
        if (newYearMode) {
          if (newYearTexture == 2) {
            GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE);
          }
          sparkCount = 0;
          for (int i = 0; i < sparks.length; i++) {
            Spark spark = sparks[i];
            if (spark.blendMode == 1) {
              sparkCount++;
              Vector2 pos = spark.position;
              // Frame 0 sparks are gray. In additive mode, all four channels are multiplied by
              // brightness, so fading out darkens rather than making the spark transparent.
              if (spark.frameIndex == 0) {
                float a = spark.brightness;
                painter.draw(pos.x, pos.y, spark.rotation, flakes[0].orientation.matrix, a, a, a, a, spark.speed * 2, spark.frame);
              } else if (newYearTexture == 2) {
                // The region comes from the spark's palette slot, and brightness is passed only as
                // alpha.
                painter.draw(pos.x, pos.y, spark.rotation, flakes[0].orientation.matrix, 1, 1, 1, spark.brightness, spark.speed * 2, dayRowsScenes[slotColors[spark.index]]);
              } else {
                // The palette index comes from slotColors at the spark's index. The RGB is
                // premultiplied by brightness to suit GL_ONE, GL_ONE.
                int color = slotColors[spark.index];
                float a = spark.brightness;
                painter.draw(pos.x, pos.y, spark.rotation, flakes[0].orientation.matrix, paletteR[color] * a, paletteG[color] * a, paletteB[color] * a, a, spark.speed * 2, spark.frame);
              }
            }
          }
        } else {
          if (treeType > 3 && treeType < 6) {
            GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE);
          }
          sparkCount = 0;
          for (int i = 0; i < sparks.length; i++) {
            Spark spark = sparks[i];
            if (spark.blendMode == 1) {
              sparkCount++;
              Vector2 pos = spark.position;
              if (spark.frameIndex == 0) {
                float a = spark.brightness;
                painter.draw(pos.x, pos.y, spark.rotation, flakes[0].orientation.matrix, a, a, a, a, spark.speed * 2, spark.frame);
              } else if (treeType > 3 && treeType < 6) {
                painter.draw(pos.x, pos.y, spark.rotation, flakes[0].orientation.matrix, 1, 1, 1, spark.brightness, spark.speed * 2, dayRowsScenes[slotColors[spark.index]]);
              } else {
                int color = slotColors[spark.index];
                float a = spark.brightness;
                painter.draw(pos.x, pos.y, spark.rotation, flakes[0].orientation.matrix, paletteR[color] * a, paletteG[color] * a, paletteB[color] * a, a, spark.speed * 2, spark.frame);
              }
            }
          }
        }
      } else {
        sparkCount = 0;
      }
    } else if (running || newYearMode) {
      if (newYearMode) {
        sparkCount = 0;
        for (int i = 0; i < sparks.length; i++) {
          Spark spark = sparks[i];
          if (spark.blendMode == 1) {
            sparkCount++;
            Vector2 pos = spark.position;
            if (spark.frameIndex == 0) {
              painter.draw(pos.x, pos.y, spark.rotation, flakes[0].orientation.matrix, 1, 1, 1, spark.brightness, spark.speed * 2, spark.frame);
            } else if (newYearTexture == 2) {
              painter.draw(pos.x, pos.y, spark.rotation, flakes[0].orientation.matrix, 1, 1, 1, spark.brightness, spark.speed * 2, dayRowsScenes[slotColors[spark.index]]);
            } else {
              int color = slotColors[spark.index];
              painter.draw(pos.x, pos.y, spark.rotation, flakes[0].orientation.matrix, paletteR[color], paletteG[color], paletteB[color], spark.brightness, spark.speed * 2, spark.frame);
            }
          }
        }
      } else {
        if (treeType > 3 && treeType < 6) {
          GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE);
        }
        sparkCount = 0;
        for (int i = 0; i < sparks.length; i++) {
          Spark spark = sparks[i];
          if (spark.blendMode == 1) {
            sparkCount++;
            Vector2 pos = spark.position;
            if (spark.frameIndex == 0) {
              painter.draw(pos.x, pos.y, spark.rotation, flakes[0].orientation.matrix, 1, 1, 1, spark.brightness, spark.speed * 2, spark.frame);
            } else if (treeType > 3 && treeType < 6) {
              painter.draw(pos.x, pos.y, spark.rotation, flakes[0].orientation.matrix, 1, 1, 1, spark.brightness, spark.speed * 2, dayRowsScenes[slotColors[spark.index]]);
            } else {
              int color = slotColors[spark.index];
              painter.draw(pos.x, pos.y, spark.rotation, flakes[0].orientation.matrix, paletteR[color], paletteG[color], paletteB[color], spark.brightness, spark.speed * 2, spark.frame);
            }
          }
        }
      }
    } else {
      sparkCount = 0;
    }
    if (sparkCount > 0) {
      painter.end();
    }
    // Presents the offscreen target after both batches are done.
    renderer.render();
  }

  SpriteBatch painter, overlayPainter;
  float colorR, colorG, colorB, colorA;

  /**
   * Sets the base RGBA color, not a position. The values are applied to the particles at once.
   * Transitions then step colorR/G/B, while colorA is used when day/night is off.
   */
  public void setCameraPosition(float r, float g, float b, float A) {
    colorR = r;
    colorG = g;
    colorB = b;
    colorA = A;

    particles.setColor(r, g, b, A);
  }

  int levelIndex = 0;

  TextureRegion sceneC, sceneD, sceneE, sceneF, sceneG, sceneH, sceneI, sceneJ;
  TextureRegion dayRowsScenes[], nightScenes[], frameScenes[], dayScenes[];
  TextureRegion fullRegion;

  Random random;
  float dayBrightness, nightBrightness, brightnessLevel;
  float tintR, tintG, tintB;
  float tintRDelta, tintGDelta, tintBDelta, colorStepR, colorStepG, colorStepB;
  int animStep;
  int activeSlot;
  float fadeTarget, fadeStep;

  /**
   * pickSlot must run first, because the deltas below read activeSlot while currentSlot still
   * holds the old slot. render() performs the 80 steps and swaps currentSlot at step 40.
   */
  private void startTransition(int[] mapSlots, float newBrightness) {
    pickSlot(mapSlots);

    // Divided by 80 so brightnessLevel lands on newBrightness after the last step; render() then
    // assigns fadeTarget exactly to remove float drift.
    fadeStep = (newBrightness - brightnessLevel) / 80;
    fadeTarget = newBrightness;

    animStep = 1;

    tintR = 1;
    tintG = 1;
    tintB = 1;

    int s = activeSlot;
    // Divided by 40 because the tint reaches the target color at the midpoint and spends the
    // remaining 40 steps returning to white.
    tintRDelta = ((baseX[s] - 1)) / 40;
    tintGDelta = ((baseY[s] - 1)) / 40;
    tintBDelta = ((baseZ[s] - 1)) / 40;

    colorStepR = ((baseX[s] - baseX[currentSlot])) / 80;
    colorStepG = ((baseY[s] - baseY[currentSlot])) / 80;
    colorStepB = ((baseZ[s] - baseZ[currentSlot])) / 80;
  }

  /**
   * Converts a screen pixel to world units. The origin moves to the screen center with y up, then
   * the result is scaled by width and aspect. Example: a 1080x1920 portrait screen gives factor =
   * 2.5 * (0.5625 / 1.702) ≈ 0.826, so a touch at (1080, 960) maps to x ≈ 9.09, y = 0.
   */
  void applyTouch() {
    if (touchPending && touchEnabled) {
      touchPending = false;
      float distance = camera.getDistance();
      float angle = camera.getAngle();
      touchPoint.x = touchX - surface.getWidth() / 2;
      touchPoint.y = -touchY + surface.getHeight() / 2;
      float factor = (surface.getWidth() > surface.getHeight() ? 1.58f : 2.5f) * ((float) surface.getWidth() / surface.getHeight() / 1.702f);
      touchPoint.x = 1 * factor * 22 * touchPoint.x / surface.getWidth();
      touchPoint.y = factor * 22 * touchPoint.y / surface.getWidth();
      // The touch is forwarded only inside a box around the layout: 7*scale tall around camY +
      // 2*scale, and 10*scale wide around camX projected by the camera angle and distance.
      if (Math.abs(touchPoint.y - camY - scale * 2) < scale * 7
          && Math.abs(touchPoint.x - (float) (camX * Math.cos(angle) / distance)) < scale * 10) {
        touchWorld(touchPoint.x, touchPoint.y);
      }
    }
  }

  void processEvents() {
    applyTouch();

    // Events are consumed only when touch or drag scrolling is enabled. Otherwise they are left
    // unread in the listener.
    if (trackListener != null && (touchEnabled || dragScrolling)) {
      List<GlHelper.Event> events = trackListener.getEvents();
      for (int i = 0, n = events.size(); i < n; i++) {
        GlHelper.Event e = events.get(i);

        // Type 0 starts a drag, type 2 moves it and type 1 ends it; the camera scrolls by the
        // movement times scrollSpeed divided by 4 widths.
        if (e.type == 0) {
          trackCount = 0;
          trackActive = true;
          lastTrack = e.value;
        } else if (e.type != 1)
          trackCount++;

        if (dragScrolling)
          if (trackActive && !fixedAngleEnabled && (e.type == 2 || e.type == 1)) {
            // Pixels of drag per unit of camera scroll. Example: width 1080 with scrollSpeed 1
            // gives 4320, so a 432 px drag scrolls 0.1. The sign is reversed, because the delta is
            // lastTrack minus the new value.
            float amount = surface.getWidth() * 4f / scrollSpeed;
            trackDelta = (lastTrack - e.value) / amount;
            lastTrack = e.value;

            if (e.type == 1) {
              trackActive = false;
            }

            camera.scroll(trackDelta);
          }
      }
    }
  }

  /**
   * Regions use 1024-atlas pixel coordinates, halved for the 512 atlas. sceneC..sceneI are reused
   * as temporaries for three seven-entry sets (128, 160 and 256 px cells), so after this call they
   * hold the frameScenes entries.
   */
  public void buildLevelLayout() {
    float textureScale = useLargeTexture ? 1 : 0.5f;
    sceneC = new TextureRegion(textures, 576 * textureScale, 320 * textureScale, 128 * textureScale, 128 * textureScale);
    sceneD = new TextureRegion(textures, 64 * textureScale, 576 * textureScale, 128 * textureScale, 128 * textureScale);
    sceneE = new TextureRegion(textures, 320 * textureScale, 576 * textureScale, 128 * textureScale, 128 * textureScale);
    sceneF = new TextureRegion(textures, 576 * textureScale, 576 * textureScale, 128 * textureScale, 128 * textureScale);
    sceneG = new TextureRegion(textures, 832 * textureScale, 576 * textureScale, 128 * textureScale, 128 * textureScale);
    sceneH = new TextureRegion(textures, 64 * textureScale, 832 * textureScale, 128 * textureScale, 128 * textureScale);
    sceneI = new TextureRegion(textures, 320 * textureScale, 832 * textureScale, 128 * textureScale, 128 * textureScale);

    dayRowsScenes = new TextureRegion[]{sceneC, sceneD, sceneE, sceneF, sceneG, sceneH, sceneI};

    sceneC = new TextureRegion(textures, 560 * textureScale, 304 * textureScale, 160 * textureScale, 160 * textureScale);
    sceneD = new TextureRegion(textures, 48 * textureScale, 560 * textureScale, 160 * textureScale, 160 * textureScale);
    sceneE = new TextureRegion(textures, 304 * textureScale, 560 * textureScale, 160 * textureScale, 160 * textureScale);
    sceneF = new TextureRegion(textures, 560 * textureScale, 560 * textureScale, 160 * textureScale, 160 * textureScale);
    sceneG = new TextureRegion(textures, 816 * textureScale, 560 * textureScale, 160 * textureScale, 160 * textureScale);
    sceneH = new TextureRegion(textures, 48 * textureScale, 816 * textureScale, 160 * textureScale, 160 * textureScale);
    sceneI = new TextureRegion(textures, 304 * textureScale, 816 * textureScale, 160 * textureScale, 160 * textureScale);

    nightScenes = new TextureRegion[]{sceneC, sceneD, sceneE, sceneF, sceneG, sceneH, sceneI};

    sceneC = new TextureRegion(textures, 512 * textureScale, 256 * textureScale, 256 * textureScale, 256 * textureScale);
    sceneD = new TextureRegion(textures, 0, 512 * textureScale, 256 * textureScale, 256 * textureScale);
    sceneE = new TextureRegion(textures, 256 * textureScale, 512 * textureScale, 256 * textureScale, 256 * textureScale);
    sceneF = new TextureRegion(textures, 512 * textureScale, 512 * textureScale, 256 * textureScale, 256 * textureScale);
    sceneG = new TextureRegion(textures, 768 * textureScale, 512 * textureScale, 256 * textureScale, 256 * textureScale);
    sceneH = new TextureRegion(textures, 0, 768 * textureScale, 256 * textureScale, 256 * textureScale);
    sceneI = new TextureRegion(textures, 256 * textureScale, 768 * textureScale, 256 * textureScale, 256 * textureScale);

    frameScenes = new TextureRegion[]{sceneC, sceneD, sceneE, sceneF, sceneG, sceneH, sceneI};

    // sceneJ is the glow region used for flapping flakes and the halo.
    sceneJ = new TextureRegion(textures, 768 * textureScale, 256 * textureScale, 256 * textureScale, 256 * textureScale);

    dayScenes = new TextureRegion[3];
    dayScenes[0] = new TextureRegion(textures, 128 * textureScale, 0, 128 * textureScale, 128 * textureScale);
    dayScenes[1] = new TextureRegion(textures, 0, 0, 128 * textureScale, 128 * textureScale);
    dayScenes[2] = new TextureRegion(textures, 256 * textureScale, 0, 128 * textureScale, 128 * textureScale);

    sceneA = new TextureRegion[4];

    sceneA[0] = new TextureRegion(textures, 0 * textureScale, 256 * textureScale, 256 * textureScale, 256 * textureScale);
    sceneA[1] = new TextureRegion(textures, 256 * textureScale, 256 * textureScale, 256 * textureScale, 256 * textureScale);

    sceneA[2] = new TextureRegion(textures, 512 * textureScale, 768 * textureScale, 256 * textureScale, 256 * textureScale);
    sceneA[3] = new TextureRegion(textures, 768 * textureScale, 768 * textureScale, 256 * textureScale, 256 * textureScale);

    sceneB = new TextureRegion(textures, 512 * textureScale, 0, 256 * textureScale, 256 * textureScale);
    // fullRegion is not scaled and always spans 1024x1024.
    fullRegion = new TextureRegion(textures, 0, 0, 1024, 1024);
  }

  public void setScrollStep(float step) {
    // Example: a step of 3 gives scrollSpeed 1.5.
    scrollSpeed = step / 2f;
  }

  float patternTimer, patternInterval;
  float spawnTimer = 0.1f, spawnInterval = 0.1f;
  int spawnCount = 1;
  float burstTimer = 1.5f, burstSpeed = 1.5f;
  float bannerTimer = 5;
  float fadeDistance = 15;
  int patternType;
  /**
   * One palette index per outline point, sized in initScene. Spark indices set in update must stay
   * below its length.
   */
  int[] slotColors;
  int patternIndex = 0;
  int patternLength = 0;
  int outlineCount = 0;
  /**
   * applyMode replaces this with 2022 or 2023. Only 2023 changes the New Year shapes.
   */
  int year = 2014;
  ShapeSet shapeSet;
  boolean paused;
  int newYearTexture;

  /**
   * The timer is set to 10..15 s, and the new pattern type always differs from the old one.
   * Example: the old type 4 with a draw of 4 becomes (4+1)%5 = 0. patternLength restarts so
   * pattern 1 begins empty.
   */
  void randomizeTimer() {
    patternTimer = (random.nextFloat() * 5) + 10;

    int p = (int) (5 * random.nextFloat());
    if (p == patternType) patternType = (patternType + 1) % 5;
    else
      patternType = p;

    patternLength = 0;
  }

  /**
   * Fills slotColors for the current pattern type. Entry 0 is set alone, then entries are written
   * in pairs (k, k+1) starting at 1.
   */
  void resetPattern() {
    int index = 0;

    // Type 0 uses two colors per pair, and both colors are redrawn after every fourth pair.
    if (patternType == 0) {
      slotColors[index] = (int) (paletteR.length * random.nextFloat());

      int nextColor = slotColors[0];

      int nextSecondColor = (int) (paletteR.length * random.nextFloat());

      for (int i = 0; i < ((slotColors.length - 1)) / 2; i++) {
        int k = 1 + i * 2;

        slotColors[k] = (nextColor % paletteR.length);
        slotColors[k + 1] = (nextSecondColor % paletteR.length);

        if (i % 4 == 3) {
          nextColor = (int) (paletteR.length * random.nextFloat());
          nextSecondColor = (int) (paletteR.length * random.nextFloat());
        }
      }
    } else if (patternType == 1) {
      if (patternLength == 0) {
        int colorIndex = (int) (paletteR.length * random.nextFloat());

        if (colorIndex == patternIndex)
          patternIndex = (patternIndex + 1) % paletteR.length;
        else patternIndex = colorIndex;
      }

      // Writes only while the filled pairs fit the outline. At the top of the cycle, the last call
      // leaves the array as it is.
      if (patternLength - 1 <= (outlineCount - 1) / 2) {
        slotColors[index] = patternIndex;

        for (int i = 0; i < patternLength - 1; i++) {
          int k = 1 + i * 2;
          slotColors[k + 1] = slotColors[k] = patternIndex;
        }
      }

      patternLength = (patternLength + 1) % ((outlineCount - 1) / 2 + 2);
    } else if (patternType == 2) {
      slotColors[index] = (int) (paletteR.length * random.nextFloat());
      int nextColor = slotColors[0];

      for (int i = 0; i < ((slotColors.length - 1)) / 2; i++) {
        int k = 1 + i * 2;

        slotColors[k] = (nextColor % paletteR.length);
        slotColors[k + 1] = (nextColor % paletteR.length);

        if (i % 4 == 3)
          nextColor = (int) (paletteR.length * random.nextFloat());
      }
    } else if (patternType == 3) {
      // Type 3 gives every entry an independent random color.
      for (int i = 0; i < slotColors.length; i++) {
        slotColors[i] = (int) (paletteR.length * random.nextFloat());
      }
    } else if (patternType == 4) {
      slotColors[index] = (int) (paletteR.length * random.nextFloat());

      int nextColor = slotColors[0];

      for (int i = 0; i < ((slotColors.length - 1)) / 2; i++) {
        int k = 1 + i * 2;

        slotColors[k] = (nextColor % paletteR.length);
        slotColors[k + 1] = (nextColor % paletteR.length);

        if (i % 4 == 3)
          nextColor = (int) (paletteR.length * random.nextFloat());
      }
    }
  }

  /**
   * Refresh rate in seconds per type. Pairs change every 1.5 s, the growing fill steps every 0.05
   * s, and random fills every 0.1 s.
   */
  void resetTimer() {
    if (patternType == 0 || patternType == 2) {
      patternInterval = 1.5f;
    } else if (patternType == 1) {
      patternInterval = 0.05f;
    } else if (patternType == 3 || patternType == 4) {
      patternInterval = 0.1f;
    }
  }

  /**
   * The same arrays as baseX/baseY/baseZ, so palette indices and slot indices share one
   * seven-color table.
   */
  float[] paletteR = baseX;
  float[] paletteG = baseY;
  float[] paletteB = baseZ;

  int treeType = 1;
  boolean countdownHidden = false;
  float treeSize = 0;
  int treeSizeStep = 0;
  boolean diamondTexture = false;
  boolean altFlakes;
  float specialScale = 0.5f;
  boolean additiveBlend = true;
  int mode = 0;
  float offsetX = 0, offsetY = 0;
  float anchorX = 0, anchorY = 0;
  float cameraAngle = 0;
  float pitch = 0;
  /**
   * Starts far from any real angle, so the first update always drives the shakers.
   */
  float lastAngle = -5000;
  int[] lastTapIndex = new int[]{-1, -1};
  float haloPhase = 0, haloPulse = 0;
  boolean haloGrowing = true;
  boolean resumePending = false;

  /**
   * Places the camera around the anchor and offsets the spark origin for layouts 0..5. Each call
   * also restarts the 4 s banner. A non-New-Year mode outside 0..5 keeps the previous positions.
   * The world is compact when offsetX is 0 (modes 0 and 1). The world position is cam / 30, the
   * inverse of setAnchor's * 30.
   */
  public void setMode(int newMode) {
    bannerTimer = 4;
    mode = newMode;
    boolean compact = newYearMode;
    if (compact) {
      if (newMode != 1) {
        camX = anchorX;
        camY = anchorY - 3;
        offsetY = scale * 9;
      } else {
        camX = anchorX;
        camY = anchorY + 2.5f;
        offsetY = -6;
      }
      offsetX = -4;
    } else {
      if (newMode == 0) {
        camX = anchorX;
        camY = anchorY - 9.9f;
        offsetY = (treeSize + 1) * 11 + scale * 8;
        offsetX = 0;
      } else if (newMode == 1) {
        camX = anchorX;
        camY = anchorY + 5.9f;
        offsetY = -(scale * 3);
        offsetX = 0;
      } else if (newMode == 2) {
        camX = anchorX + 4;
        camY = anchorY - 4.9f;
        offsetY = (treeSize + 1) * 11 - 1.5f * scale;
        offsetX = -((treeSize + 1) * 4.5f) - scale * 7;
      } else if (newMode == 3) {
        camX = anchorX - 4;
        camY = anchorY - 4.9f;
        offsetY = (treeSize + 1) * 11 - 1.5f * scale;
        offsetX = (treeSize + 1) * 4.5f + scale * 7;
      } else if (newMode == 4) {
        camX = anchorX + 3.5f;
        camY = anchorY + 2;
        offsetY = (treeSize + 1) * 5;
        offsetX = -((treeSize + 1) * 2.5f) - scale * 7;
      } else if (newMode == 5) {
        camX = anchorX - 3.5f;
        camY = anchorY + 2;
        offsetY = (treeSize + 1) * 5;
        offsetX = (treeSize + 1) * 2.5f + scale * 7;
      }
      compact = offsetX == 0;
    }
    world.compact = compact;
    world.setPosition(camX / 30, camY / 30);
  }

  /**
   * Hiding forces treeSize 0.5. Showing restores the size from the stored step. Both paths rerun
   * setMode through setAnchor, keeping the current anchor.
   */
  public void setCountdownHidden(boolean on) {
    countdownHidden = on;
    if (on) {
      treeSize = 0.5f;
      setAnchor(scale, anchorX / 30, anchorY / 30);
    } else {
      setTreeSizeStep(treeSizeStep);
    }
  }

  public void setTreeSizeStep(int step) {
    treeSizeStep = step;
    // Each step adds 0.25. Example: step 2 gives treeSize 0.5, which the spawners use as a scale
    // of 1.5.
    treeSize = step * 0.25f;
    setAnchor(scale, anchorX / 30, anchorY / 30);
  }

  public void setTreeType(int level) {
    treeType = level;
    if (level > 3) {
      bannerTimer = 4;
    }
  }

  /**
   * x and y are in units of 30. Callers pass anchorX / 30 to keep the anchor unchanged, and
   * setMode then recomputes every offset with the new scale.
   */
  public void setAnchor(float newScale, float x, float y) {
    world.setScale(newScale);
    anchorX = x * 30;
    anchorY = y * 30;
    scale = newScale;
    setMode(mode);
  }

  public GameScene(GlView glView, AssetLoader res, Context context) {
    super(glView);
    this.appContext = context;
    this.resources = res;
    this.assets = res.assets;
    this.surface = glView;

    // Order matters. The atlas must exist before buildLevelLayout cuts regions from it, and
    // initScene needs those regions for the sparks.
    loadTextures();

    buildLevelLayout();
    initScene();
  }

  boolean touchEnabled = true;
  boolean fixedAngleEnabled = false;

  private void initScene() {
    renderer = new FramebufferRenderer(surface.getWidth(), surface.getHeight());
    renderer.setContext(appContext);

    random = new Random();

    levelIndex = 0;

    activeSlot = 0;
    animStep = 0;
    tintR = 1;
    tintG = 1;
    tintB = 1;

    shapeSet = new ShapeSet();
    // One color entry per outline point, so the pattern writers and spark indices are bounded by
    // the outline size.
    slotColors = new int[shapeSet.mirroredOutline.length / 2];
    outlineCount = shapeSet.mirroredOutline.length / 2;

    randomizeTimer();
    resetTimer();

    particles = new Particles(surface);

    shakerA = new Shaker(0.3f);
    shakerB = new Shaker(0.50f * 3, 1f * 2, 0.5f * 2);
    shakerC = new Shaker(1, 1, 1 * 2);

    painter = new SpriteBatch(surface, 4398);
    overlayPainter = new SpriteBatch(surface, 1);

    int FLAKES = 1350;
    flakes = new Fish[MAX_FLAKES];
    // Flakes 1 through 1349 get false for the third Fish argument. Flake 0 and flakes 1350..1999
    // get true.
    for (int i = 0; i < MAX_FLAKES; i++) {
      if (i > 0 && i < FLAKES) flakes[i] = new Fish(shakerA, 1, false, random);
      else flakes[i] = new Fish(shakerA, 1, true, random);
    }

    // The display shares the flakes array, and render reads its extent and activeCount to choose
    // flake scales.
    world = new CountdownDisplay(assets, 0, 0, 0, flakes, 366, random);
    world.setCycling(false);
    world.setMotion(0.9f, 1f, 0.5f);
    camera = new Camera(0, 0, 0, 15, 10);

    world.reset();

    sprites = new ReminderManager(5, world);
    sprites.setNotifyFirst(false);

    // Links the reminder manager back into the display it was built with.
    world.model = sprites;

    sparks = new Spark[100 * 3];
    spawnCounter = new SpawnCounter();
    // All 300 sparks share one SpawnCounter, which update reads as spawnCounter.active before
    // starting a wave.
    for (int i = 0; i < sparks.length; i++) {
      sparks[i] = new Spark(300, 0, 32, 32, 0, 0, 0.5f, 1, 0, 0, 0, dayScenes, random, spawnCounter);
    }

    running = true;

    layer = new Layer();
    resetSlot();

    trackIds[1] = R.raw.start_here;
    trackIds[6] = R.raw.house_in_the_heavens;
    trackIds[10] = R.raw.visions_registered;
    trackIds[0] = R.raw.bio_grass;
    trackIds[11] = R.raw.wisp_bombs;
    trackIds[8] = R.raw.hero_hung;
    trackIds[2] = R.raw.almond_milks;
    trackIds[7] = R.raw.l_hush;
    trackIds[3] = R.raw.dsp_;
    trackIds[9] = R.raw.the_descent;
    trackIds[4] = R.raw.manatee_moon_let;
    trackIds[5] = R.raw.nexus_out;

    trackEnabled = new boolean[12];
    for (int i = 0; i < 12; i++) {
      trackEnabled[i] = true;
    }

    // Start offsets in milliseconds, passed to seekTo when a track is started.
    trackStarts[0] = 0;
    trackStarts[1] = 5500;
    trackStarts[2] = 10000;
    trackStarts[3] = 2000;
    trackStarts[4] = 1500;
    trackStarts[5] = 4000;
    trackStarts[6] = 5500;
    trackStarts[7] = 3000;
    trackStarts[8] = 2000;
    trackStarts[9] = 4000;
    trackStarts[10] = 4000;
    trackStarts[11] = 2000;

    // Volume from 0 to 1, applied to both channels.
    trackVolumes[0] = 1f;
    trackVolumes[1] = 1f;
    trackVolumes[2] = 1f;
    trackVolumes[3] = 0.1f;
    trackVolumes[4] = 1f;
    trackVolumes[5] = 0.5f;
    trackVolumes[6] = 0.1f;
    trackVolumes[7] = 0.1f;
    trackVolumes[8] = 0.5f;
    trackVolumes[9] = 0.1f;
    trackVolumes[10] = 1f;
    trackVolumes[11] = 1f;
  }

  void resetSlot() {
    currentSlot = 0;
  }

  /**
   * If the current track is disabled, steps forward at most 12 times to an enabled one. Failures
   * in creating or starting the player are swallowed, and a null player from create throws inside
   * the second try. On completion, the listener releases the player and chains to the next track
   * while musicEnabled holds. trackIndex is then advanced so the following call plays the next
   * enabled track.
   */
  void playTrack() {
    int i = 0;
    if (!trackEnabled[trackIndex]) {
      for (int j = 0; j < trackIds.length; j++) {
        trackIndex = (trackIndex + 1) % trackIds.length;
        if (trackEnabled[trackIndex]) {
          break;
        }
      }
    }
    try {
      player = MediaPlayer.create(appContext, trackIds[trackIndex]);
      ClockDownWS.mPlayer = player;
      player.seekTo(trackStarts[trackIndex]);
      float trackVolume = trackVolumes[trackIndex];
      player.setVolume(trackVolume, trackVolume);
      player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
          GameScene.this.releasePlayer();
          if (GameScene.this.musicEnabled) {
            GameScene.this.playTrack();
          }
        }
      });
    } catch (Exception e) {
    }
    try {
      player.start();
    } catch (Exception e) {
    }
    // advance to the next enabled track for the following playback
    while (i < trackIds.length) {
      trackIndex = (trackIndex + 1) % trackIds.length;
      if (trackEnabled[trackIndex]) {
        break;
      }
      i++;
    }
  }

  /**
   * Stops the player only if it is playing, then releases it and clears both references. Errors
   * are swallowed, so it can be called when nothing is playing.
   */
  void releasePlayer() {
    try {
      if (player != null) {
        try {
          if (player.isPlaying()) {
            player.stop();
          }
        } catch (Exception e) {
        }
        player.release();
        player = null;
        ClockDownWS.mPlayer = null;
      }
    } catch (Exception e) {
    }
  }

  /**
   * Music stays off when every track is disabled. Any current player is released before a new one
   * starts, so two players never overlap.
   */
  public void setMusic(boolean on) {
    if (on) {
      on = false;
      for (int i = 0; i < trackIds.length; i++) {
        if (trackEnabled[i]) {
          on = true;
        }
      }
    }
    releasePlayer();
    if (on) {
      playTrack();
    }
    musicEnabled = on;
  }

  public void setTrackEnabled(int index, boolean enabled) {
    trackEnabled[index] = enabled;
  }

  public void stopMusic() {
    musicEnabled = false;
    releasePlayer();
  }

  boolean newYearMode;
  int trackCount, lastTrack;

  float ballX = 0, ballY = 0;
  boolean trackActive = false;
  float trackDelta = 0;
  Vector2 touchPoint = new Vector2();
  boolean touchPending = false;
  float touchX = 0, touchY = 0;

  /**
   * Writes the positions of non -1 entries to the front of dst and pads the rest of dst with -1 up
   * to src.length. dst must be at least as long as src.
   */
  void compactIndices(int[] src, int[] dst) {
    int n = 0;
    for (int i = 0; i < src.length; i++) {
      if (src[i] != -1) {
        dst[n++] = i;
      }
    }
    while (n < src.length) {
      dst[n++] = -1;
    }
  }
}
