/*
 * Builds a Mover with appearance and drift settings. The constructor derives size, speed, drift
 * and tint from kind, which indexes SIZE_FACTORS, so kind must be 0 to 4.
 */
package app.reminder;

import java.util.Random;
import motion.Mover;
import graphics.TextureRegion;

public class Particle extends Mover {
	/**
	 * Per-kind scale. Kind 4 has 0, so its velocities and drift come out zero.
	 */
	public static final float[] SIZE_FACTORS = {
			1f, 0.65f, 0.4f, 0.3f, 0f
	};
	public static final float[] ALPHA_FACTORS = {
			0.5f, 0.365f, 0.29f, 0.23f, 0f
	};
	public float rotation;
	public int kind;
	public int group;
	public float age;
	public float velX;
	public float velY;
	public float alphaScale;
	public float fadeRate;
	public float brightness;
	public float zoom;
	public int layer;
	public int blendMode;
	public float speed;
	public float tintR;
	public float tintG;
	public float tintB;
	public float startScale;
	float fadeScale;
	float spinScale;
	float sizeScale;
	float growScale;
	float baseScale;
	public TextureRegion[] frames;
	public TextureRegion frame;
	public int frameIndex;
	float baseSize;
	float minSpeed;
	float maxSpeed;
	float initialAlpha;
	float shrinkScale;
	float baseY;
	float dirX;
	float dirY;
	public float driftX;
	public float driftY;
	public int bounces;
	Random random;

	public Particle(float x, float y, float z, float size,
					float driftX, float driftY, float minDrift, float maxDrift,
					int kind, int layer, int group,
					TextureRegion[] frames, Random random) {
		super(x, y, z, size);
		baseScale = 1;
		growScale = 1;
		shrinkScale = 1;
		fadeScale = 1;
		spinScale = 1;
		sizeScale = 1;
		tintR = 1;
		tintG = 1;
		tintB = 1;
		initialAlpha = 0.5f;
		zoom = 1;
		alphaScale = 1;
		fadeRate = 1;
		this.group = group;
		baseY = y;
		age = 0;
		this.random = random;
		this.kind = kind;
		this.layer = layer;
		brightness = 1;
		// For example, kind 1 gives 90 * 0.65 = 58.5.
		baseSize = 0.5f * 180f * SIZE_FACTORS[kind];
		this.minSpeed = minDrift;
		this.maxSpeed = maxDrift;
		speed = minDrift + (maxDrift - minDrift) * random.nextFloat();
		velX = heading.y * speed * SIZE_FACTORS[this.kind];
		velY = heading.z * speed * SIZE_FACTORS[this.kind];
		this.dirX = driftX;
		this.dirY = driftY;
		this.driftX = driftX * SIZE_FACTORS[this.kind] * zoom * speed;
		this.driftY = driftY * SIZE_FACTORS[this.kind] * zoom * speed;
		this.frames = frames;
		if (frames != null) {
			// A non-null frames array must be non-empty, because a random index is read from it.
			frameIndex = (int) ((frames.length * this.random.nextFloat()));
			frame = this.frames[frameIndex];
		}
		blendMode = kind == 4 ? 0 : 1;
		// startScale = 1 - (factor - 0.3) * 1.5. Kind 1 gives 0.475 and kind 3 gives 1. Kind 0 is
		// forced to 0, and the tints copy this value.
		startScale = kind != 0 ? 1f - (SIZE_FACTORS[kind] - SIZE_FACTORS[3]) * 1.5f : 0f;
		fadeScale = 1f;
		spinScale = 1f;
		sizeScale = 1f;
		tintR = startScale * 1;
		tintG = startScale * 1;
		tintB = startScale * 1;
		bounces = 0;
	}

}
