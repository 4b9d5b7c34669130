/*
 * Turns a Particle into a pooled spark. blendMode 0 marks an idle spark, which updatePhysics
 * skips. pool.active counts idle sparks: the constructor adds one, launch and explode remove one,
 * and updatePhysics adds one back when the spark finishes. launch makes a radial burst (mode 0)
 * that ends as it slows. explode makes pieces (mode = variant) that fade after moving past floorY.
 */
package app.reminder;

import java.util.Random;
import graphics.TextureRegion;

public class Spark extends Particle {
	public int index;
	public static float spawnX = 0.0f;
	public static float spawnY = 0.0f;
	boolean hidden;
	SpawnCounter pool;
	float growRate;
	float lifeSpan;
	float fadeEnd;
	float spinRate;
	int mode;
	float floorY;
	float fadeStart;
	float timeScale;
	float fadeRange;
	float spawnSpeed;
	float lifeSpanJitter;
	float spawnSpread;

	public Spark(float x, float y, float z, float scale,
				 float driftX, float driftY, float minDrift, float maxDrift,
				 int kind, int layer, int group, TextureRegion[] frames,
				 Random random, SpawnCounter pool) {
		super(x, y, z, scale, driftX, driftY, minDrift, maxDrift, kind, layer, group, frames, random);
		index = 0;
		hidden = false;
		mode = 0;
		spinRate = 0f;
		floorY = 0f;
		growRate = 20.0f;
		this.blendMode = 0;
		this.spawnSpeed = 350f;
		this.spawnSpread = 100f;
		this.velocity.set(350f * (1f + random.nextFloat() * 0.25f),
				this.spawnSpread * (random.nextFloat() - 0.5f));
		// All sparks start at the shared static spawn point.
		this.position.x = spawnX;
		this.position.y = spawnY;
		this.tintR = 1f;
		this.tintG = 1f;
		this.tintB = 1f;
		this.frameIndex = 1;
		if (random.nextFloat() < 0.2f) this.frameIndex = 0;
		// Needs at least two frames. A spark picks frame 0 with 20% chance and frame 1 otherwise.
		this.frame = frames[this.frameIndex];
		float life = 1f + random.nextFloat();
		this.velY = this.velX = 8f * life;
		this.lifeSpan = life;
		this.lifeSpanJitter = life;
		this.speed = life / 5;
		this.pool = pool;
		pool.active++;
		this.blendMode = 0;
	}

	public void launch(float timeScale, float x, float y, int side) {
		if (side == 0) {
			if (random.nextFloat() < 0.2f) this.frameIndex = 0;
			else this.frameIndex = 1;
			this.frame = frames[this.frameIndex];
		} else {
			if (random.nextFloat() < 0.2f) this.frameIndex = 0;
			else this.frameIndex = 2;
			this.frame = frames[this.frameIndex];
		}
		this.velocity.set(spawnSpeed / 10 * (1 + random.nextFloat() * 0.25f),
				spawnSpeed / 10 * (1 + random.nextFloat() * 0.25f));
		// The burst speed radius lies in [0.5, 0.625) and the angle is uniform, so fading
		// (fadeStart 0.5, fadeEnd 0.35, range 0.15) begins once drag slows it.
		float radius = (random.nextFloat() * 0.25f + 1.0f) * 0.5f;
		this.fadeStart = 0.5f;
		this.fadeEnd = 0.35f;
		this.fadeRange = this.fadeStart - this.fadeEnd;
		float angle = random.nextFloat() * 6.28f;
		this.velocity.x = (float) (radius * Math.cos(angle));
		this.velocity.y = (float) (radius * Math.sin(angle));
		this.position.x = x;
		this.position.y = y;
		this.brightness = 1f;
		this.lifeSpan = 1f * timeScale;
		this.speed = 0f;
		this.velX = 8f * 0f;
		this.velY = 8f * 0f;
		this.blendMode = 1;
		this.pool.active--;
		this.timeScale = timeScale;
		this.mode = 0;
		this.rotation = 0f;
		this.spinRate = 0f;
	}

	public void explode(float timeScale, float x, float y, int variant, int direction) {
		this.spinRate = 0f;
		this.velocity.set((random.nextFloat() - 0.5f) * 2.5f,
				(-3f - random.nextFloat() * 1f));
		TextureRegion spriteFrame;

		if (variant == 5 || variant == 6) {
			// Each direction unit turns the aim by 1/15 of a circle. The sine of that angle
			// becomes spinRate.
			float step = direction * 6.28f / 15f;
			float burstAngle = step + random.nextFloat() * -0.5f * 0.4f;
			this.velocity.x = (float) Math.cos(burstAngle) * 1.25f;
			this.spinRate = (float) Math.sin(step) * 1.25f;
			this.frameIndex = 2;
			spriteFrame = frames[this.frameIndex];
		} else if (variant == 4 || variant == 7) {
			float angle = direction * 6.28f / 15f;
			this.velocity.x = (float) Math.cos(angle) * 1.25f;
			this.spinRate = (float) Math.sin(angle) * 1.25f;
			this.velocity.y = -3f;
			this.frameIndex = 2;
			spriteFrame = frames[this.frameIndex];
		} else if (variant == 2) {
			if (direction == 0) this.velocity.x = -1.25f;
			if (direction == 1) this.velocity.x = 1.25f;
			this.velocity.x = direction * 0.143f + -0.5f + random.nextFloat() * -0.5f * 0.143f;
			this.velocity.x *= 2.5f;
			float colorPick = random.nextFloat();
			if (colorPick < 0.1f) this.frameIndex = 0;
			else if (colorPick < 0.2f) this.frameIndex = 1;
			else this.frameIndex = 2;
			spriteFrame = frames[this.frameIndex];
		} else {
			// Example: direction 0 gives -0.5 * 2.5 = -1.25, and direction 7 gives (1.001 - 0.5) *
			// 2.5, about 1.25.
			this.velocity.x = direction * 0.143f + -0.5f + random.nextFloat() * -0f * 0.143f;
			this.velocity.x *= 2.5f;
			this.velocity.y = -3f;
			this.frameIndex = 2;
			spriteFrame = frames[this.frameIndex];
		}

		this.frame = spriteFrame;
		// advances the random sequence; the value is not used
		random.nextFloat();
		this.rotation = 0f;
		this.position.x = x;
		this.position.y = y;
		// The piece starts fading once y drops below a floor 10 * timeScale under its start.
		this.floorY = y - 10f * timeScale;
		this.brightness = 1f;
		this.lifeSpan = 1f * timeScale;
		this.speed = 0f;
		this.velX = 8f * 0f;
		this.velY = 8f * 0f;
		this.blendMode = 1;
		this.pool.active--;
		this.timeScale = timeScale;
		this.mode = variant;
	}

	public void updatePhysics(float delta) {
		if (this.blendMode == 0) return;
		if (this.mode == 0) {
			// Velocity decays by the factor (1 - 0.5 * delta) each step, and speed climbs toward
			// lifeSpan.
			if (this.speed < this.lifeSpan) this.speed += delta * 5f;
			this.position.x += this.velocity.x * delta * this.timeScale;
			this.velocity.x += this.velocity.x * -0.5f * delta;
			this.position.y += this.velocity.y * delta * this.timeScale;
			this.velocity.y += this.velocity.y * -0.5f * delta;
			float magnitude = (float) (Math.sqrt(this.velocity.x * this.velocity.x + this.velocity.y * this.velocity.y)) * this.timeScale;
			// Below fadeStart, brightness ramps linearly. With timeScale 1, a magnitude of 0.425
			// gives 0.5, and the spark finishes at 0.35 or less.
			if (magnitude < this.fadeStart * this.timeScale) {
				this.brightness = ((magnitude - this.fadeEnd * this.timeScale) / this.fadeRange) * this.timeScale;
			}
			if (magnitude > this.fadeEnd * this.timeScale) return;
		} else if (this.mode >= 1) {
			if (this.speed < this.lifeSpan) this.speed += delta * 1.5f;
			this.position.x += this.velocity.x * delta * this.timeScale;
			this.position.y += this.velocity.y * delta * this.timeScale;
			this.rotation += this.spinRate * delta;
			// Below the floor, brightness drops 5 per unit, so it ends 0.2 units after leaving 1.
			// A negative mode never finishes.
			if (this.position.y >= this.floorY) return;
			this.brightness -= delta * 5f;
			if (this.brightness > 0) return;
		} else return;
		// Marks the spark idle and returns it to the pool count.
		this.blendMode = 0;
		this.pool.active++;
	}

}
