/*
 * Runs one fish as a state machine. update dispatches on state to a step method. The idle state
 * (0, or any unlisted value) calls maybeSpawn, which now and then resets the fish into a swim (1)
 * or a vertical float (6), chosen by the static mode that all fish share. Outside calls switch to
 * a bounce (4), a retreat dart (5), a glide (7), a target chase (9) or a fade (8), and most states
 * also run updateFlap. weight, phase, freq and dir form one sine arc used by swim, bounce and
 * fade.
 */
package app.reminder;

import java.util.Random;
import graphics.Shaker;
import geometry.Vector3;

public class Fish extends Creature {
  /**
   * Shared by every Fish. It sets the z placement in jitter and decides whether maybeSpawn starts
   * a swim or a float.
   */
  static int mode;
  public int sway;
  float timer, kick, baseX, wobbleAmp, wobbleFreq, wobblePhase;
  boolean launched;
  float flapSpeed;
  float rateScale;
  public int variant;
  int tapIndex;
  int axis;
  boolean waiting;
  boolean growing;
  float baseScale;
  float phaseSpeed;
  float accum;
  Random rng2;
  Vector3 target;
  float freq;
  float phase;
  int dir;
  public boolean flapping;
  public float flapTime;
  float flapAmp;
  Vector3 anchor;
  /**
   * A flap starts when nextFloat exceeds this value, so 0.995 gives about a 0.5% chance per call.
   */
  public float damping;
  boolean upright;
  public boolean dead;
  boolean flag;
  float spdMul;

  public Fish(Shaker world, float depthScale, boolean upright, Random rng) {
    super(0, 0, 0, world, rng);
    rateScale = 1f;
    sway = 0;
    variant = 340;
    waiting = false;
    tapIndex = 0;
    axis = 0;
    rng2 = rng;
    growing = true;
    baseScale = 1f;
    phaseSpeed = 1f;
    accum = 0f;
    spdMul = 1f;
    target = new Vector3();
    setJitter(10f);
    setOffset(0, 0, 4);
    velocity.set(rng2.nextFloat() - 0.5f, rng2.nextFloat() - 0.5f, 1);
    freq = (float) (2 / Math.PI);
    weight = 0;
    phase = 0;
    size = 1;
    dir = 1;
    flapping = false;
    flapTime = 0;
    flapAmp = 3.0f;
    anchor = new Vector3(0, 0, 0);
    damping = 0.995f;
    this.upright = upright;
    dead = false;
    flag = false;
    active = false;
    // A non-upright fish starts in state 3 at the origin, and update leaves it untouched there.
    if (upright) {
      state = 0;
    } else {
      state = 3;
      position.set(0, 0, 0);
    }
    drag = 0;
  }

  private void applyDrag(float delta) {
    // Each step scales velocity by (1 - 0.855 * delta), for example 0.9145 at delta 0.1, then
    // moves by the reduced velocity.
    velocity.add(
        velocity.x * (-0.855f) * delta,
        velocity.y * (-0.855f) * delta,
        velocity.z * (-0.855f) * delta);
    position.add(
        velocity.x * delta,
        velocity.y * delta,
        velocity.z * delta);
    // Once x or y speed drops under 0.5, the arc advances. From startBounce's values, weight
    // reaches 0 after 0.25 time units.
    if (Math.abs(velocity.x) < 0.5f || Math.abs(velocity.y) < 0.5f) {
      advancePhase(delta);
      if (weight == 0) {
        if (upright) {
          state = 0;
        } else {
          state = 3;
        }
        active = false;
      }
    }
  }

  public static int getMode() {
    return mode;
  }

  private void moveToTarget(float delta) {
    // Each step closes the fraction delta * spdMul of the remaining gap. For example, delta 0.1
    // with spdMul 5 halves it.
    position.add(
        (target.x - position.x) * delta * spdMul,
        (target.y - position.y) * delta * spdMul,
        (target.z - position.z) * delta * spdMul);
  }

  private void glide(float delta) {
    position.add(
        velocity.x * delta,
        velocity.y * delta,
        velocity.z * delta);
    // Only launchTo resets timer. Its velocity covers the gap in 0.5 time units, after which the
    // fish snaps to anchor and enters state 2.
    timer += delta;
    if (timer > 0.5f) {
      position.setValuesF(anchor);
      state = 2;
    }
  }

  public static void setMode(int m) {
    mode = m;
  }

  @Override
  public void jitter() {
    super.jitter();
    // Base jitter leaves z at 4, plus up to 10 either way. A z of 4 becomes -2.4 in mode 2 and 9.1
    // otherwise.
    if (mode == 2) {
      position.z = position.z * 1.4f - 8f;
    } else {
      position.z = position.z * 1.4f + 3.5f;
    }
    position.x *= 2f;
    position.y *= 1.5f;
  }

  void advancePhase(float delta) {
    // weight = sin(phase) rises to 1 at pi/2, where dir flips to -1, then falls. Past pi, phase is
    // clamped and weight is held at 0.
    phase += freq * delta;
    if (phase > (float) Math.PI) {
      weight = 0;
      phase = (float) Math.PI;
      return;
    }
    if (phase > (float) Math.PI / 2.0f) dir = -1;
    weight = (float) Math.sin(phase);
  }

  public void swim(float delta) {
    advancePhase(delta);
    // z moves at dir * (1 - weight), so it is fastest at the ends of the arc and still at its
    // peak.
    position.add(
        velocity.x * delta * 0.2f,
        velocity.y * delta * 0.2f,
        dir * delta * (1.0f - weight) * 1.0f);
    updateFlap(delta);
    if (weight <= 0) {
      state = 0;
      active = false;
    }
  }

  public void updateFlap(float delta) {
    if (!flapping) {
      if (state == 8) return;
      if (rng2.nextFloat() > damping) {
        if (size == 0) return;
        // Example: size 1 and flapAmp 3 give a speed of 4.5. flapTime climbs past 1.5 in about
        // 0.31 time units, then falls back under 0.1, which ends the flap.
        flapSpeed = flapAmp * size * 1.5f;
        flapTime = 0.1f;
        flapping = true;
      }
    } else {
      flapTime += flapSpeed * delta;
      if (flapTime > 1.5f * size) {
        if (size < 0.1f) flapSpeed = -flapAmp * 1.5f;
        else flapSpeed = -flapAmp * size * 1.5f;
      }
      if (flapTime < 0.1f) {
        flapping = false;
        flapTime = 0;
      }
    }
  }

  public void dartStep(float delta) {
    if (!launched) {
      // Before launch, force (minus 0.8 times the start velocity) brakes the velocity until it
      // reverses.
      velocity.add(force.x * delta, force.y * delta, force.z * delta);
    }

    // kick biases the sign test. Once velocity on the dominant axis has turned to match force's
    // sign, the dart switches to a homing phase, once.
    if (!launched && ((axis == 0 && Math.signum(velocity.x + kick) == Math.signum(force.x))
        || (axis == 1 && Math.signum(velocity.y + kick) == Math.signum(force.y))
        || (axis == 2 && Math.signum(velocity.z + kick) == Math.signum(force.z)))) {
      launched = true;
      force.x = (float) (Math.PI / 2.0f);
    }

    boolean closeEnough = false;
    if (launched) {
      force.x -= 15f * delta;
      if (force.x < 0) force.x = 0;
      // force.x now acts as an angle falling from pi/2 at 15 per unit. So prox = 4cos(angle) ramps
      // from 0 to 4 in about 0.105 units, and the homing speed grows to four times the gap.
      float prox = (float) (Math.cos(force.x) * 4f);
      velocity.set(
          (anchor.x - position.x) * prox,
          (anchor.y - position.y) * prox,
          (anchor.z - position.z) * prox);
      if (Math.abs(anchor.x - position.x) < 0.01f && Math.abs(anchor.y - position.y) < 0.01f)
        if (Math.abs(anchor.z - position.z) < 0.01f) closeEnough = true;
    }

    position.add(velocity.x * delta, velocity.y * delta, velocity.z * delta);

    if (closeEnough) {
      state = 2;
      position.z = anchor.z;
      position.x = anchor.x;
      position.y = anchor.y;
    }
    updateFlap(delta);
  }

  public void floatStep(float delta) {
    weight = 1.0f;
    // Phase advances with vertical speed, so size = |sin(phase * wobbleFreq)| + wobbleAmp pulses
    // faster for faster floats.
    phase += velocity.y * delta * 2.0f;
    size = (float) (1.0f * Math.abs((Math.sin(phase * wobbleFreq)))) + wobbleAmp;
    position.x = baseX + (float) Math.cos(phase + wobblePhase) * 0.15f;
    position.y += velocity.y * delta;

    // A falling fish fades below -15, and any other fish above 15. accum grows each step and is
    // subtracted, so size shrinks ever faster until it reaches 0 and the fish enters state 8.
    if (sway == 1 && position.y < -15.0f) {
      accum += 2.0f * delta;
      size -= accum;
      if (size < 0f) size = 0f;
      if (size == 0) {
        accum = 0;
        phase = (float) (Math.PI * 4);
        state = 8;
      }
    } else if (position.y > 15.0f) {
      accum += 2.0f * delta;
      size -= accum;
      if (size < 0f) size = 0f;
      if (size == 0) {
        accum = 0;
        phase = (float) (Math.PI * 4);
        state = 8;
      }
    } else if (wobbleAmp < 1.0f) {
      wobbleAmp += delta;
    }
    updateFlap(delta);
  }

  public void decayScale(float delta) {
    phase += phaseSpeed * delta;
    // Only phase advances unless waiting is set. drag then counts down before any resize.
    if (!waiting) return;
    if (drag >= 0.0f) {
      drag -= delta;
      return;
    }
    // targetSize oscillates between baseScale*0.56 and baseScale. For example, cos = -1 gives 1 +
    // 0.22*(-2) = 0.56.
    float targetSize = baseScale * (1.0f + 0.22f * ((float) Math.cos(phase) - 1.0f));
    // While growing, size steps toward baseScale. Once a step is not below targetSize, growing is
    // cleared and size then follows targetSize exactly.
    if (growing && size < baseScale) {
      size += delta * phaseSpeed;
      if (size < targetSize) {
        return;
      }
    } else if (growing && size > baseScale) {
      size -= delta * phaseSpeed;
      if (size < targetSize) {
        return;
      }
    } else {
      size = targetSize;
      return;
    }
    growing = false;
  }

  public boolean maybeSpawn(int index) {
    boolean spawned = false;
    // About a 0.5% chance per idle call. On success the fish is fully reset and the method returns
    // true.
    if (rng2.nextFloat() > 0.995) {
      jitter();
      variant = (int) (rng2.nextFloat() * 4);
      velocity.set(0, 1, 1);
      baseX = position.x;
      freq = (float) (2 / Math.PI);
      weight = 0;
      size = 1.5f;
      flapTime = 0;
      flapAmp = 3.0f;
      phase = 0;
      dir = 1;
      velocity.set((rng2.nextFloat() - 0.5f) * 1.4f, (rng2.nextFloat() - 0.5f) * 1.4f, 1);
      damping = 0.995f;
      // Modes other than 0 and 1 start a swim in state 1. Modes 0 and 1 start a float in state 6.
      if (mode != 1 && mode != 0) {
        state = 1;
      } else {
        accum = 0;
        wobblePhase = rng2.nextFloat() * 6.28f;
        phase = 0;
        wobbleFreq = 0.5f + 0.5f * rng2.nextFloat();
        wobbleFreq *= 0.5f;
        wobbleAmp = 0;
        // Mode 1 falls from y = 15 at speed 1 to 1.5. Mode 0 rises from y = -15 at 0.7 to 1.9.
        if (mode == 1) {
          sway = 1;
          velocity.set(0, -1f - rng2.nextFloat() * 0.5f, 1);
          position.y += 5f;
          position.y = 15f;
        }
        if (mode == 0) {
          sway = 0;
          velocity.set(0, 0.7f + rng2.nextFloat() * 1.2f, 1);
          position.y = -15f;
        }
        state = 6;
      }
      flapping = false;
      active = true;
      spawned = true;
    }
    return spawned;
  }

  public void startRetreat() {
    state = 5;
    launched = false;
    active = true;
  }

  public void startBounce() {
    // phase pi/2 puts weight at its peak of 1, and freq 2pi lets applyDrag bring it to 0 in 0.25
    // time units.
    freq = (float) (Math.PI * 2f);
    phase = (float) (Math.PI / 2f);
    weight = 1;
    size = 2;
    state = 4;
    active = true;
  }

  public void setTarget(float x, float y, float z) {
    state = 9;
    active = true;
    spdMul = (0.5f + rng2.nextFloat() * 0.5f) * 5;
    target.set(x, y, z);
  }

  public void launchTo(Vector3 target) {
    velocity.set(
        (target.x - position.x) / 0.5f,
        (target.y - position.y) / 0.5f,
        (target.z - position.z) / 0.5f);
    anchor.setValuesF(target);
    timer = 0;
    state = 7;
    active = true;
  }

  public void triggerFade() {
    // An idle fish is parked in state 3, which update ignores. Any other state except 8 starts the
    // fade.
    if (state == 0 || state == 3) {
      state = 3;
      active = false;
    } else if (state != 8) {
      state = 8;
      if (!upright) freq = 12.732395f;
      phase = 0;
    }
  }

  public void setAim(float k, float ax, float ay, float az, float spread) {
    anchor.set(ax, ay, az);
    setKick(k, spread);
  }

  public void setKick(float k, float speed) {
    // kick biases the sign test in dartStep. Passing 180 spreads the speed over all directions.
    kick = k;
    randomizeVelocity(speed, 180f);
  }

  public void randomizeVelocity(float speed, float spread) {
    // spd is speed plus or minus up to 15%. a1 tilts the direction from the y axis by up to
    // spread/360 of a turn, and a2 spins it a full turn around y.
    float spd = speed + 0.3f * ((rng2.nextFloat() - 0.5f) * speed);
    float a1 = (rng2.nextFloat() - 0.5f) * spread / 180f;
    float a2 = rng2.nextFloat();
    float sx = spd * (float) Math.sin(a1 * Math.PI * 2.0f);
    float sz = spd * (float) Math.cos(a1 * Math.PI * 2.0f);
    float vx = sx * (float) Math.sin(a2 * Math.PI * 2.0f);
    float vy = sz;
    float vz = sx * (float) Math.cos(a2 * Math.PI * 2.0f);

    // Each component takes the sign of the position on its axis, which points it away from the
    // origin. A zero coordinate gets a random sign, and y is signed this way only when spread is
    // 180.
    if (Math.signum(position.x) == 0) {
      if (rng2.nextFloat() > 0.5) vx = -vx;
    } else {
      vx *= Math.signum(position.x);
    }

    float signY = spread == 180f ? Math.signum(position.y) : 1f;

    if (signY == 0) {
      if (rng2.nextFloat() > 0.5) vy = -vy;
    } else {
      vy *= signY;
    }

    if (Math.signum(position.z) == 0) {
      if (rng2.nextFloat() > 0.5) vz = -vz;
    } else {
      vz *= Math.signum(position.z);
    }

    velocity.set(vx, vy, vz);
    // axis is the component of largest magnitude. Ties go to the later axis.
    if (Math.abs(velocity.x) > Math.abs(velocity.y)) {
      if (Math.abs(velocity.x) > Math.abs(velocity.z)) {
        axis = 0;
      } else axis = 2;
    } else if (Math.abs(velocity.y) > Math.abs(velocity.z)) {
      axis = 1;
    } else axis = 2;
    force.set(vx * -0.8f, vy * -0.8f, vz * -0.8f);
  }

  public boolean update(float delta, int index) {
    // Returns true only when the idle branch spawns. Every listed state returns false.
    tapIndex = index;
    switch (state) {
      case 1:
        swim(delta);
        return false;
      case 2:
        decayScale(delta);
        updateFlap(delta);
        return false;
      case 3:
        return false;
      case 4:
        applyDrag(delta);
        updateFlap(delta);
        return false;
      case 5:
        dartStep(delta);
        decayScale(delta);
        return false;
      case 6:
        floatStep(delta);
        return false;
      case 7:
        glide(delta);
        decayScale(delta);
        updateFlap(delta);
        return false;
      case 8:
        decay(delta);
        advancePhase(delta);
        updateFlap(delta);
        return false;
      case 9:
        moveToTarget(delta);
        updateFlap(delta);
        return false;
      default:
        // idle (state 0) and any unknown state try to spawn
        return maybeSpawn(index);
    }
  }

  public void decay(float delta) {
    // Size shrinks by 10% per call and snaps to 0 below 0.01. The fish goes idle only when weight,
    // flapping and size are all zero.
    if (size > 0) size *= 0.9f;
    if (size < 0.01f) size = 0;
    if (weight == 0 && !flapping && size == 0) {
      if (upright) {
        state = 0;
      } else state = 3;
      active = false;
    }
  }

}
