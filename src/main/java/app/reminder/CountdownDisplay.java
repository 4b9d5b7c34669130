/*
 * Draws either a live clock with the date or a countdown to a reminder's month and day, by
 * steering a shared array of Fish particles into glyph shapes through Font. Each drawText call
 * claims a run of particle indices, and the runs abut: day digits use 0..263, the countdown's
 * hh:mm:ss 264..565, clock seconds 380..473, AM/PM 480..573, and titles, dates and extra lines
 * from 580 upward. update drives everything: while a transition runs it only counts down the
 * gathering phase, then it rotates a two-slot reminder queue and calls updateClock or
 * updateCountdown. refresh calls update only after reset has set state to 2. model must be
 * assigned before any layout request reaches advanceSlot.
 */
package app.reminder;

import android.content.res.AssetManager;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

import entity.Sprite;
import geometry.Vector2;
import geometry.Vector3;

/**
 * The text already on screen is kept in displayed and displayedLabel, and each render compares
 * against them, so only glyphs whose characters changed get their particles re-placed.
 */
public class CountdownDisplay extends Sprite {
	/**
	 * refresh runs update only while this is 2; the constructor sets 0 and reset sets 2.
	 */
	int state;
	/**
	 * Its reminders list is read by advanceSlot to pick the first or next enabled reminder.
	 */
	public ReminderManager model;
	public boolean enabled;
	
	String label;
	String newYearMessage = "Happy New Year!";
	String christmasMessage = "Merry Christmas!";
	String countdownTitle = "Countdown";
	/**
	 * Point that particles are sent to with setTarget when the display gathers before a relayout.
	 */
	Vector3 anchor;
	/**
	 * Holds 11 characters. In countdown mode 0..7 are "hh:mm:ss" and 8..10 the day count, and a
	 * blank at index 9 marks that no day count is drawn. In clock mode 0..4 are "hh:mm", 5..6 the
	 * seconds and 7..8 AM/PM.
	 */
	StringBuffer displayed;
	/**
	 * 50-character padded copy of the last title or date drawn; a mismatch with the new label
	 * triggers a redraw.
	 */
	StringBuffer displayedLabel;
	int tick;
	float elapsed;
	int subState;
	public boolean armed;
	/**
	 * Epoch milliseconds before which updateCountdown returns -1 without drawing.
	 */
	public long validFrom;
	int selectedIndex;
	public boolean compact = false;
	Calendar calendar;
	public int targetDay = 3;
	public int targetMonth = 2;
	public int counter = 0;
	public int index = 0;
	/**
	 * When false, updateCountdown corrects the millisecond difference by the default zone's DST
	 * savings at both ends.
	 */
	boolean skipDst;
	/**
	 * When true, one day is added to the count and the hh:mm:ss part is blanked and its particles
	 * released.
	 */
	boolean inclusive = false;
	float currentScale = 1f;
	float baseScale = 1f;
	/**
	 * Time a reminder stays shown before the slot queue moves on, in the units of update's delta.
	 */
	float pauseDuration = 12;
	float labelOffsetY = 0;
	float labelOffsetX = 0;
	float transitionTimer = 0;
	/**
	 * Starts true with transitionTimer 0, so the first update ends the transition at once and
	 * releases all particles.
	 */
	boolean transitioning = true;
	public boolean locked;
	public int extent = 0;
	public float fontScale = 1f;
	boolean hidden = false;
	boolean cycling;
	boolean twelveHour;
	boolean longDate;
	boolean twoLines = false;
	String dateText;
	boolean dateChanged = false;
	public boolean visible;
	// per slot: 0 empty, 1 queued, 2 showing
	int[] slotStates = new int[2];
	/**
	 * Slot index 0 or 1 whose item is rendered; addItem fills this slot first.
	 */
	int activeSlot = 0;
	/**
	 * True while no reminder is shown; in that state update renders the clock when movable is set.
	 */
	boolean advancing = true;
	Reminder[] slotItems = new Reminder[2];
	boolean initialized = false;
	int frames = 0;
	boolean paused = false;
	/**
	 * Epoch second of the last render; set to 0 after a transition so the next call redraws even
	 * within the same second.
	 */
	long lastSecond;
	float slotTimer = 0;
	boolean needsRedraw = false;
	boolean movable = true;
	float moveScaleX = 1f;
	float moveOffsetX = 0;
	float moveOffsetY = 0;
	boolean pendingLayout;
	boolean padDays = true;
	Vector2 pixelPosition = new Vector2();
	/**
	 * Passed negated as drawText's force flag, and forces the extra lines to be rebuilt.
	 */
	boolean forceRedraw = true;
	String extraLine1;
	String extraLine2;
	String extraLine3;
	/**
	 * When set, both render paths redraw the extra lines and release particles above the new run
	 * end.
	 */
	Boolean needsUpdate;
	/**
	 * Number of particles, counted from index 0, that the current layout holds; those between a
	 * new run end and this value are faded or bounced away.
	 */
	public int activeCount = 480;
	/**
	 * Particle index where the title or date run ends; particles past a shrinking layout below
	 * this are faded, those above bounced.
	 */
	int titleEnd = 580;
	int lastEnd = 580;
	/**
	 * Mirrors particles[1015].baseScale, so refresh needs a particle array longer than 1015
	 * entries.
	 */
	float lastValue = 0;
	float lastOffset = 0;
	/**
	 * Accumulated x shift from right-aligned spaces in drawText, carried over to the next drawText
	 * call's start position.
	 */
	float spaceOffset = 0;
	Fish[] particles;
	int capacity;
	Font font;
	Random random;
	int maxChars;
	float[] widths;
	/**
	 * Builds the Font over the shared particle array, fills both text buffers with spaces and
	 * leaves state at 0, so nothing updates until reset is called.
	 */
	public CountdownDisplay(AssetManager assetManager, float x, float y,
			float z, Fish[] particles, int capacity, Random rand) {
		super(x, y, z, 0);
		this.anchor = new Vector3(x,y,0);
		this.random = rand;
		this.extraLine1 = "";
		this.extraLine2 = "";
		this.extraLine3 = "";
		this.needsUpdate = false;
		
		this.particles = particles;
		this.capacity = capacity;
		this.font = new Font(assetManager, particles, rand);
		
		maxChars = 0;
		for (int i=0;i<Font.glyphs.length;i++){
			if (Font.glyphs[i].length>maxChars){
				maxChars = Font.glyphs[i].length;
			}
		}
		
		maxChars = 10;
		widths = new float[maxChars];
		
		this.state = 0;
		this.elapsed = 0;
		enabled = true;
		armed = false;
		locked = false;
		visible = true;
		subState = 0;
		tick = 0;
		validFrom = 0;
		selectedIndex = -1;
		// The buffer grows past its initial capacity of 9 to hold the 11 spaces.
		displayed = new StringBuffer(9);
		displayed.insert(0, "           ");
		
		displayedLabel = new StringBuffer(50);
		displayedLabel.insert(0, "                                                  ");
		twelveHour = false;
		longDate = true;
		pendingLayout = false;
		cycling = true;
	}
	/**
	 * Handles a pending layout request. With nothing shown it queues the first enabled reminder in
	 * slot 0, or returns with the timer untouched if none is enabled. Otherwise it queues the next
	 * enabled reminder after the one shown, or marks slot 0 as showing so the next expiry clears
	 * it and returns to the clock. Setting slotTimer to pauseDuration makes the same update call's
	 * check fire as soon as delta is positive.
	 */
	private void advanceSlot() {
		pendingLayout = false;
		Reminder next = null;
		if (advancing) {
			boolean found = false;
			for (int i = 0; i < model.reminders.size(); i++) {
				if (model.reminders.get(i).enabled) {
					next = model.reminders.get(i);
					found = true;
					break;
				}
			}
			if (found) {
				activeSlot = 0;
				slotStates[0] = 1;
				slotStates[1] = 0;
				slotItems[0] = next;
			} else {
				return;
			}
		} else {
			// If both slots are marked showing, slot 1's item wins.
			if (slotStates[0] == 2) {
				next = slotItems[0];
			}
			if (slotStates[1] == 2) {
				next = slotItems[1];
			}
			// Stays 0 when the shown item is not in the list.
			int idx = 0;
			for (int i = 0; i < model.reminders.size(); i++) {
				if (model.reminders.get(i) == next) {
					idx = i;
					break;
				}
			}
			// Example: with 3 reminders and the last one shown, idx goes 2 to 3, the search loop
			// does not run, nextIdx stays 3 and the slot 0 showing branch is taken.
			if (idx == model.reminders.size() - 1) {
				idx++;
			}
			int nextIdx = idx;
			for (int i = idx + 1; i < model.reminders.size(); i++) {
				if (model.reminders.get(i).enabled) {
					nextIdx = i;
					break;
				}
			}
			// no further enabled reminder after the shown one
			if (idx == nextIdx) {
				nextIdx = model.reminders.size();
			}
			if (nextIdx >= model.reminders.size()) {
				activeSlot = 0;
				// slotItems[0] is left as is; only its state matters for the next expiry in
				// update.
				slotStates[0] = 2;
				slotStates[1] = 0;
			} else {
				Reminder slotToShow = model.reminders.get(nextIdx);
				activeSlot = 0;
				slotStates[0] = 1;
				slotStates[1] = 0;
				slotItems[0] = slotToShow;
			}
		}
		slotTimer = pauseDuration;
		needsUpdate = true;
	}
	/**
	 * Disabling while a reminder is shown marks slot 0 showing with a full timer, so the next
	 * update ends the show and goes back to the clock.
	 */
	public void setEnabled(boolean val) {
		this.enabled = val;
		if (!val) {
			if (!advancing) {
				activeSlot = 0;
				slotStates[0] = 2;
				slotStates[1] = 0;
				slotTimer = pauseDuration;
			}
		}
	}
	/**
	 * Returns text unchanged; updateClock compares its length against the raw date to choose the
	 * short format.
	 */
	String formatText(String text) {
		return text;
	}
	/**
	 * The first call only stores the flag and marks the display initialized; later calls gather
	 * the particles at the current position for 0.8 so the clock is rebuilt with its 12/24-hour
	 * offsets.
	 */
	public void setTwentyFourHour(boolean val) {
		twelveHour = !val;
		if (initialized) {
			this.anchor.set(position.x, position.y, 0);
			transitioning = true;
			for (int i = 0; i < activeCount; i++) {
				if (i < particles.length) {
					particles[i].setTarget(anchor.x, anchor.y, anchor.z);
				}
			}
			transitionTimer = 0.8f;
		}
		initialized = true;
	}
	public void setMovable(boolean val) {
		movable = val;
	}
	/**
	 * Each frame: finish or continue a transition, process a pending layout, rotate the slot queue
	 * when slotTimer passes pauseDuration, then render clock or countdown.
	 */
	public void update(float delta) {
		if (transitioning) {
			// During the gathering phase nothing else runs; on expiry every active particle is
			// kicked and bounced, both buffers are blanked and activeCount drops to 0, so the next
			// render draws every glyph anew.
			transitionTimer -= delta;
			if (transitionTimer < 0) {
				transitioning = false;
				for (int i = 0; i < activeCount; i++) {
					if (i < particles.length) {
						Fish p = particles[i];
						p.setKick(random.nextFloat(), 25f);
						p.startBounce();
					}
				}
				displayed.replace(0, 11, "           ");
				displayedLabel.replace(0, 50, "                                                  ");
				lastSecond = 0;
				activeCount = 0;
				needsRedraw = true;
			}
			return;

		}
		boolean forceChange = false;
		// forceChange lets the slot switch below run even when cycling is off.
		if (pendingLayout) {
			advanceSlot();
			forceChange = true;
		}
		slotTimer += delta;
		if (slotTimer > pauseDuration) {
			// Nothing queued and nothing shown: only with cycling off and the display enabled is a
			// layout requested for the next frame; otherwise the timer just restarts when cycling
			// is off.
			if (advancing && slotStates[0] == 0 && slotStates[1] == 0) {
				if (!cycling) {
					if (enabled) {
						pendingLayout = true;
						slotTimer = 0;
					} else {
						slotTimer = 0;
					}
				}

			} else {
				// Targets are taken from the active slot before any switch, so an ending slot's
				// date stays current for this frame.
				Reminder item = slotItems[activeSlot];
				if (item != null) {
					targetMonth = item.month;
					targetDay = item.day;
					countdownTitle = item.label;
				}
				slotTimer = 0;
				if (cycling || forceChange || advancing) {
					// A slot that has been shown for a full pause is emptied and the other slot
					// becomes active, returning to the no-reminder state.
					if (slotStates[activeSlot] == 2) {
						slotStates[activeSlot] = 0;
						activeSlot = (activeSlot + 1) % 2;
						advancing = true;
					}
					int slot = activeSlot;
					// A queued slot becomes shown; advancing is cleared only when the display is
					// enabled.
					if (slotStates[slot] == 1) {
						if (enabled) {
							advancing = false;
						}
						item = slotItems[slot];
						targetMonth = item.month;
						targetDay = item.day;
						countdownTitle = item.label;
						slotStates[slot] = 2;
					}
					needsUpdate = true;
					// The old layout's particles gather at the anchor for 0.8, and the new text is
					// drawn after the transition ends.
					for (int i = 0; i < activeCount; i++) {
						if (i < particles.length) {
							particles[i].setTarget(anchor.x, anchor.y, anchor.z);
						}
					}

					this.anchor.set(position.x, position.y, 0);
					transitioning = true;
					transitionTimer = 0.8f;
					needsRedraw = true;
				}
			}
		}
		
		
		
		// Scale and position are reset from the base values every frame, so the motion offsets
		// apply only in the frames that render the clock.
		currentScale = baseScale;

		position.x = pixelPosition.x;
		position.y = pixelPosition.y;
		
		// Clock only when nothing is shown and movable is set; with movable off the countdown is
		// drawn to the last target instead.
		if (!transitioning) {
			if (advancing){
				if (movable){
					currentScale = baseScale * moveScaleX;
					position.x = pixelPosition.x + moveOffsetX;
					position.y = pixelPosition.y + moveOffsetY;
					updateClock();
				}
				else
				{
					updateCountdown();
				}
			}
			else
			{
				updateCountdown();
			}
			needsRedraw = false;
		}
	}
	/**
	 * Sums the glyph widths of all non-space characters, adds 0.6 per gap between letters and per
	 * space, then multiplies by scale. Example: "ab" with glyph widths 2 and 3 gives (5 + 0.6) *
	 * scale. An empty string gives -0.6 * scale.
	 */
	float measureWidth(String string, float scale) {
		float width = 0;
		int letters = 0;
		int spaces = 0;
		font.setScale(scale);
		for (int i = 0; i < string.length(); i++) {
			int end = i + 1;
			if (!string.substring(i, end).equals(" ")) {
				width += font.loadGlyph(string.substring(i, end), false);
				letters++;
			} else {
				spaces++;
			}

		}
		letters--;
		width += letters * 0.6f + spaces * 0.6f;
		return width * scale;
	}
	/**
	 * Lets refresh start calling update and clears the counters.
	 */
	public void reset() {
		state = 2;
		tick = 0;
		subState = 0;
		elapsed = 0;
		paused = false;
	}
	public void setMotion(float xStretch, float xOffset, float yOffset) {
		moveScaleX = xStretch;
		moveOffsetX = xOffset;
		moveOffsetY = yOffset;
	}
	public void setPauseDuration(int duration) {
		pauseDuration = duration;
	}
	public void setInclusive(boolean inclusive) {
		this.inclusive = inclusive;
	}
	/**
	 * Only a real change of the setting requests a relayout; an already pending request is left
	 * alone.
	 */
	public void setPadDays(boolean val){
		boolean change = padDays != val;
		padDays = val;
		if (!pendingLayout) {
			if (change) {
				pendingLayout = change;
			}
		}
	}
	public void setSkipDst(boolean skip) {
		skipDst = skip;
	}
	public void setLongDate(boolean longD) {
		longDate = longD;
	}
	/**
	 * Returns the particle index after the last one used. With advance null, text is laid out
	 * proportionally: each glyph sits after the previous one's width plus 0.6, and fade set
	 * right-aligns the text so it ends at offset.x. Otherwise each character owns a fixed block of
	 * advance[i] particles and width[i] units; only characters with swap[i] set, and right-aligned
	 * spaces, are placed, but the index still moves past every block so each character keeps its
	 * particles. offset is changed in place.
	 */
	public int drawText(int alpha_index, Vector3 offset, String text,
			float scale, boolean fade, boolean[] swap, int[] advance,
			float[] width, boolean rightAlign, boolean force) {
		// A run starting at index 0 is the right-aligned day or hour digits, so the space shift
		// from earlier calls is dropped.
		if (alpha_index == 0) {
			spaceOffset = 0;
		}
		offset.x += position.x - spaceOffset;
		offset.y += position.y;
		if (advance == null) {

			// one width per letter
			float[] glyphWidths = new float[text.length()];

			float totalWidth = 0;
			int letters = 0;
			int spaces = 0;
			for (int i = 0; i < text.length(); i++) {
				int end = i + 1;
				if (!text.substring(i, end).equals(" ")) {
					float glyphWidth = font.loadGlyph(text.substring(i, end), false);
					glyphWidths[letters] = glyphWidth;
					totalWidth += glyphWidth;
					letters++;
				} else {
					spaces++;
				}

			}
			// Gaps between letters are one fewer than the letter count.
			letters--;
			totalWidth += letters * 0.6f + spaces * 0.6f;
			font.setScale(scale);
			float letterOffset = offset.x;
			if (fade) {
				letterOffset -= totalWidth * scale;
			}
			int t = 0;
			for (int i = 0; i < text.length(); i++) {
				int end = i + 1;
				if (text.substring(i, end).equals(" ")) {
					letterOffset += scale * 0.6f;
				} else {
					// Example: after glyphs of width 2 and 3 at scale 0.5, the third starts (2 +
					// 0.6) * 0.5 + (3 + 0.6) * 0.5 = 3.1 to the right.
					if (t > 0) {
						letterOffset += (glyphWidths[t - 1] + 0.6f) * scale;
					}
					font.loadGlyph(text.substring(i, end), rightAlign);
					alpha_index += font.placeGlyph(letterOffset, offset.y, offset.z,
							alpha_index, force, 0, rightAlign, needsRedraw);
					t++;
				}
			}

		} else {
			font.setScale(scale);
			for (int i = 0; i < text.length(); i++) {
				int ed = i + 1;
				float space = 0;
				boolean draw = false;
				// A swapped leading space in right-aligned text is skipped entirely.
				if (!(rightAlign && i == 0 && swap[i] && text.substring(i, ed)
						.equals(" "))) {
					font.loadGlyph(text.substring(i, ed), rightAlign);
					if (swap[i]
							|| (rightAlign && text.substring(i, ed).equals(" "))) {
						draw = true;
					}
				}
				if (draw) {
					font.placeGlyph(offset.x, offset.y, offset.z, alpha_index, force,
							advance[i], rightAlign, needsRedraw);

				}
				alpha_index += advance[i];
				if (rightAlign && text.substring(i, i + 1).equals(" ")) {
					// The first right-aligned space moves x by 0.9 * width * scale and leaves
					// spaceOffset at 0.1 * width * scale; later spaces add 0.5 * width * scale to
					// both.
					if (spaceOffset == 0) {
						spaceOffset = -width[i] * scale * 0.4f;
						space = -spaceOffset;

					} else {
						space = 0;
					}
					spaceOffset += width[i] * scale * 0.5f;
					offset.x += space + width[i] * scale * 0.5f;
				} else {
					offset.x += width[i] * scale;
				}
			}

		}
		return alpha_index;
	}
	public void setChristmasMessage(String text) {
		christmasMessage = text;
	}
	public void setNewYearMessage(String text) {
		newYearMessage = text;
	}
	/**
	 * Positions are given in units of 30 pixels; blanking both buffers and setting forceRedraw
	 * makes the next render place every glyph.
	 */
	public void setPosition(float x, float y) {
		pixelPosition.x = x*30f;
		pixelPosition.y = y*30f;
		position.x = x*30f;
		position.y = y*30f;
		displayed.replace(0, 11, "           ");
		displayedLabel
				.replace(
						0,
						50,
						"                                                  ");
		forceRedraw = true;
	}
	public void setScale(float s) {
		baseScale = s;
		currentScale = s;
		displayed.replace(0, 11, "           ");
		displayedLabel
				.replace(
						0,
						50,
						"                                                  ");
		forceRedraw = true;
	}
	public void setCycling(boolean val) {
		cycling = val;
	}
	/**
	 * Requests advanceSlot on the next update, with particles gathering at the current position.
	 */
	public void invalidate() {
		if (enabled) {
			anchor.set(position.x, position.y, 0);
			pendingLayout = true;
		}
	}
	public void moveAnchor(float x, float y) {
		if (enabled) {
			anchor.set(x, y, 0);
			pendingLayout = true;
		}
	}
	/**
	 * Fills the active slot if it is empty, else the other one; returns false when both hold an
	 * item.
	 */
	public boolean addItem(Reminder r) {
		boolean added = true;
		if (slotStates[activeSlot] == 0) {
			slotStates[activeSlot] = 1;
			slotItems[activeSlot] = r;
		} else if (slotStates[(activeSlot + 1) % 2] == 0) {
			slotStates[(activeSlot + 1) % 2] = 1;
			slotItems[(activeSlot + 1) % 2] = r;
		} else {
			added = false;
		}
		return added;
	}
	public void refresh(float delta) {
		
		if (state == 2) {
			update(delta);
		}
		if (lastValue != particles[1015].baseScale) {
			lastValue = particles[1015].baseScale;
		}
	}
	/**
	 * Renders the time as "hh:mmssAM" with seconds from particle 380, AM/PM from 480, hours and
	 * minutes from 0, then the date from 580 and up to three extra lines, and releases particles
	 * the new layout no longer uses.
	 */
	public void updateClock(){
		extent = 360;
		
		Calendar currentDate = Calendar.getInstance();

		StringBuffer countdownText = new StringBuffer(9);
		
		long sec = currentDate.getTimeInMillis() / 1000;
		// nothing to redraw within the same second
		if (lastSecond == sec && !needsUpdate) {
			return;
		}
		countdownText.insert(0, "           ");
		countdownText.replace(2, 3, ":");
		int seconds = currentDate.get(Calendar.SECOND);
		countdownText.replace(5, 7, (seconds < 10 ? "0" : "") + (seconds));
		int minutes = currentDate.get(Calendar.MINUTE);
		countdownText.replace(3, 5, (minutes < 10 ? "0" : "") + (minutes));
		int hour = currentDate.get(Calendar.HOUR_OF_DAY);
		// In 12-hour mode hour 0 shows as 12, and hours below 10 are padded with a space instead
		// of a zero, e.g. 9 gives " 9" rather than "09".
		if (twelveHour) {
			hour = currentDate.get(Calendar.HOUR);
			if (hour == 0) {
				hour = 12;
			}
		}
		countdownText.replace(0, 2, (hour < 10 ? (twelveHour ? " " + hour
				: "0" + hour) : "" + hour));
		countdownText.replace(7, 9, !twelveHour ? "  " : (currentDate
				.get(Calendar.AM_PM) == 0 ? "AM" : "PM"));
		boolean[] swap = new boolean[] { false, false };
		int[] advance = new int[] { 47, 47 };
		float[] width = new float[] { 1.8f, 1.8f };
		// Each part shifts one unit left in 12-hour mode.
		Vector3 offset = new Vector3((8 - (twelveHour ? 1 : 0)) * currentScale, 0.3f * currentScale, 0);

		for (int j = 6; j > 4; j--) {
			if (countdownText.charAt(j) != displayed.charAt(j)) {
				swap[j - 5] = true;
			}

		}
		drawText(380, offset, countdownText.substring(5, 7),
				0.5f * currentScale, false, swap, advance, width, false, !forceRedraw);

		swap = new boolean[] { false, false };
		advance = new int[] { 36, 58 };
		width = new float[] { 1.8f, 1.8f };
		offset = new Vector3((8.3f - (twelveHour ? 1 : 0)) * currentScale, 4.9f * currentScale, 0);
		for (int j = 8; j > 6; j--) {
			if (countdownText.charAt(j) != displayed.charAt(j)) {
				swap[j - 7] = true;
			}

		}
		// When AM/PM turns blank after switching to 24-hour mode, its particles 480..579 fade
		// instead of being drawn.
		if (countdownText.substring(7, 8).equals(" ")
				&& !displayed.substring(7, 8).equals(" ")) {
			for (int i = 480; i < 580; i++) {
				if (i < particles.length) {
					particles[i].triggerFade();
				}
			}
		} else {
			drawText(480, offset, countdownText.substring(7, 9),
					0.4f * currentScale, false, swap, advance, width, false, !forceRedraw);
		}

		swap = new boolean[] { false, false, false, false, false };
		// 72 + 96 + 10 + 96 + 96 = 370 particles, so hours and minutes occupy 0..369 below the
		// seconds at 380.
		advance = new int[] { 72, 96, 10, 96, 96 };
		width = new float[] { 12.85f, 12.85f, 8f, 12.85f, 12.85f };
		offset = new Vector3((-10f - (twelveHour ? 1 : 0)) * currentScale, 0, 0);
		for (int j = 0; j < 5; j++) {
			if (countdownText.charAt(j) != displayed.charAt(j)) {
				swap[j] = true;
			}
		}
		// A leading hour digit that turns blank fades its 72-particle block.
		if (swap[0] && countdownText.subSequence(0, 1).equals(" ")) {
			for (int i = 0; i < 72; i++) {
				if (i < particles.length) {
					particles[i].triggerFade();
				}
			}
		}
		drawText(0, offset, countdownText.substring(0, 5), 0.3f
				* currentScale, false, swap, advance, width, true, !forceRedraw);
		displayed.replace(0, 9, countdownText.toString());

		lastSecond = sec;
		calendar = currentDate;
		DateFormat df = DateFormat
				.getDateInstance(longDate ? DateFormat.FULL
						: DateFormat.SHORT);
		String date = df.format(currentDate.getTime());
		StringBuffer newLabel = new StringBuffer(50);
		newLabel.insert(0, "                                                  ");

		// The date is right-aligned in the 50-character label; e.g. a 30-character date fills
		// positions 20..49.
		if (date.length() > 50) {
			date = date.substring(0, 50);
		}
		newLabel.replace(50 - date.length(), 50, date);
		// fade is set in the date call, so the text ends at this x.
		float screenOffset = 9.5f - (twelveHour ? 1 : 0);
		Vector3 newpos = new Vector3(currentScale * (screenOffset),
				currentScale * -1.65f, 0);
		int hey;
		if (!newLabel.toString().equals(displayedLabel.toString())) {
			String formatted = formatText(date);
			// switch to the short date format when the text got shortened
			if (formatted.length() < date.length() - 5) {
				longDate = false;
			}
			hey = drawText(580, newpos, formatted, currentScale
					* 0.5f, true, null, null, null, false, false);
			titleEnd = hey;
			lastEnd = hey;
			needsUpdate = true;
			dateChanged = true;
		} else {
			hey = lastEnd;
		}
		if (dateChanged && twoLines) {
			newpos = new Vector3(currentScale * screenOffset, currentScale
					* -3.2f, 0);
			hey = drawText(hey, newpos, dateText, currentScale * 0.5f, true,
					null, null, null, false, false);
			titleEnd = hey;
			needsUpdate = true;

		} else {
			hey = titleEnd;
		}

		// Extra lines stack downward one lineHeight apart, below the date and one more unit lower
		// when two lines are used.
		if (needsUpdate) {
			// up to three extra lines below the date
			float fontsize = fontScale * 0.7f;
			float lineHeight = fontsize * 1.55f;
			float textWidth = -((currentScale - 0.7f) * 1.3f) + fontScale * 1.2f + 0.11f * fontsize + labelOffsetX;
			float textHeight = -1.55f * currentScale - fontScale * 1f
					- lineHeight + labelOffsetY;
			if (twoLines) {
				textHeight -= currentScale * 1f;
			}
			if (!extraLine1.equals("")) {

				newpos = new Vector3(textWidth, textHeight, 0);

				hey = drawText(hey, newpos, extraLine1, fontsize * 0.45f, true,
						null, null, null, false, false);
			}
			if (!extraLine2.equals("")) {
				newpos = new Vector3(textWidth, textHeight - lineHeight, 0);

				hey = drawText(hey, newpos, extraLine2, fontsize * 0.45f, true,
						null, null, null, false, false);
			}

			if (!extraLine3.equals("")) {
				newpos = new Vector3(textWidth, textHeight - lineHeight * 2, 0);

				hey = drawText(hey, newpos, extraLine3, fontsize * 0.45f, true,
						null, null, null, false, false);
			}

		}

		// Particles between the new end and activeCount are released: those below titleEnd fade,
		// the rest bounce.
		if (!newLabel.toString().equals(displayedLabel.toString())
				|| needsUpdate || dateChanged) {
			if (activeCount > hey) {
				for (int i = hey; i < activeCount; i++) {
					if (i < particles.length) {
						Fish p = particles[i];
						if(i<titleEnd){
							p.triggerFade();
						}
						else
						{
							p.setKick(random.nextFloat(), 10f);
							p.startBounce();
						}
					}
				}
			}
			activeCount = hey;
			dateChanged = false;
			needsUpdate = false;
		}

		forceRedraw = false;
		displayedLabel.replace(0, 50, newLabel.toString());
	}
	/**
	 * Returns -1 when the second has not changed or validFrom is still ahead, 0 on the target day,
	 * and otherwise 0, 1 or 2 from the remaining millisecond difference. Shows the title or a
	 * greeting on the target day; on other days it shows the day count from 0, hh:mm:ss from 264
	 * and the title with "days" from 580.
	 */
	public int updateCountdown() {
		Calendar currentDate = Calendar.getInstance();

		StringBuffer countdownText = new StringBuffer(9);
		long sec = currentDate.getTimeInMillis() / 1000;
		long dif = 0l;
		Calendar later;

		// lastSecond advances before the validFrom check, so a blocked second is not retried.
		if (lastSecond == sec) {
			return -1;
		}
		lastSecond = sec;
		if (validFrom > currentDate.getTimeInMillis()) {
			return -1;
		}
		later = Calendar.getInstance();
		// Both targetMonth and targetDay are Calendar values, so month 0 is January and 11 is
		// December.
		// The target day itself: show the title, or the greeting for 1 January and 25 December,
		// instead of counting down.
		if (currentDate.get(Calendar.MONTH) == targetMonth
				&& currentDate.get(Calendar.DAY_OF_MONTH) == targetDay) {
			StringBuffer newLabel = new StringBuffer(50);
			newLabel.insert(0,
					"                                                  ");
			this.label = countdownTitle;

			countdownText.insert(0, "           ");

			// the day counter is still shown: gather the particles first
			if (displayed.charAt(9) != countdownText.charAt(9)) {
				displayed.replace(0, 11, countdownText.toString());
				displayedLabel.replace(0, 50, newLabel.toString());
				anchor.set(position.x, position.y, 0);
				for (int i = 0; i < activeCount; i++) {
					if (i < particles.length) {
						particles[i].setTarget(anchor.x, anchor.y, anchor.z);
					}
				}
				transitioning = true;
				transitionTimer = 0.8f;
				needsRedraw = true;
				return 0;
			}
			// The label for 1 January is the single character ".", which differs from the blank
			// buffer and so triggers one draw.
			if (targetMonth == 0 && targetDay == 1) {
				newLabel.replace(0, 1, ".");
			} else {
				newLabel.replace(0, countdownTitle.length(), countdownTitle);
			}
			Vector3 newpos = new Vector3();
			float messageScale = 1f;
			float greetingScale;

			newpos.set(currentScale * 8, currentScale * 6, 0);
			if (!newLabel.toString().equals(displayedLabel.toString())) {
				int hey = 0;
				if (targetMonth == 0 && targetDay == 1) {
					// Greeting is split at its first space into two lines; a message with no space
					// is all on the first line.
					String first = newYearMessage.substring(0,
							(newYearMessage + " ").indexOf(" "));
					String last = newYearMessage.substring(
							first.length(),
							newYearMessage.length());

					if (!compact) {
						messageScale = 0.6f;
					}
					if (newYearMessage.length() > 16) {
						messageScale *= 0.83f;
					}
					greetingScale = messageScale * 1.6f;
					// Each line is centred by subtracting half its measured width; the second line
					// sits 5 * messageScale units lower.
					newpos.set(-0.3f * currentScale * messageScale
							- measureWidth(first, greetingScale
									* currentScale) / 2, currentScale
							* 3.3f, 0);
					hey = drawText(0, newpos, first, greetingScale
							* currentScale, false, null, null, null, false,
							false);

					newpos.set(-0.4f * currentScale * messageScale
							- measureWidth(last, greetingScale
									* currentScale) / 2,
							(3.3f - messageScale * 5) * currentScale, 0);
					hey = drawText(hey, newpos, last, greetingScale
							* currentScale, false, null, null, null, false,
							false);

					extent = hey;
				} else if (targetMonth == 11 && targetDay == 25) {
					String first = christmasMessage.substring(0,
							(christmasMessage + " ").indexOf(" "));
					String last = christmasMessage.substring(
							first.length(),
							christmasMessage.length());

					if (!compact) {
						messageScale = 0.6f;
					}
					if (christmasMessage.length() > 16) {
						messageScale *= 0.83f;
					}
					greetingScale = messageScale * 1.6f;
					newpos.set(-0.3f * currentScale * messageScale
							- measureWidth(first, greetingScale
									* currentScale) / 2, currentScale
							* 3.3f, 0);
					hey = drawText(0, newpos, first, greetingScale
							* currentScale, false, null, null, null, false,
							false);

					newpos.set(-0.4f * currentScale * messageScale
							- measureWidth(last, greetingScale
									* currentScale) / 2,
							(3.3f - messageScale * 5) * currentScale, 0);
					hey = drawText(hey, newpos, last, greetingScale
							* currentScale, false, null, null, null, false,
							false);

					extent = hey;
				} else {
					// Other target days draw the title right-aligned from 264 and a large "day"
					// from 0; activeCount follows the title run only.
					hey = drawText(264, newpos, countdownTitle,
							currentScale * 0.5f, true, null, null, null,
							false, false);
					newpos.set(-4 * currentScale, 0 * currentScale, 0);
					drawText(0, newpos, "day", currentScale * 2f,
							false, null, null, null, false, false);
				}
				activeCount = hey;
				displayedLabel.replace(0, 50, newLabel.toString());
			}
			forceRedraw = false;
			dif = 0l;
		} else {
			// Leaving a state with no day count drawn, which displayed[9] being blank marks,
			// bounces away every active particle.
			if (!forceRedraw && displayed.substring(9, 10).equals(" ")) {
				for (int i = 0; i < activeCount; i++) {
					if (i < particles.length) {
						Fish p = particles[i];
						p.setKick(random.nextFloat(), 10f);
						p.startBounce();
					}
				}
			}
			extent = 264;
			// Target is midnight on this year's date; if that has passed, next year's. Example: on
			// 30 December a 1 January target moves to the following year.
			later.setTimeZone(currentDate.getTimeZone());
			later.set(currentDate.get(Calendar.YEAR), targetMonth,
					targetDay, 0, 0, 0);

			dif = later.getTimeInMillis() - currentDate.getTimeInMillis();
			if (dif < 0) {
				later.set(currentDate.get(Calendar.YEAR) + 1, targetMonth,
						targetDay, 0, 0, 0);
				dif = later.getTimeInMillis()
						- currentDate.getTimeInMillis();
			}
			// Converts the absolute difference toward a wall-clock one: an hour of DST savings,
			// say, is subtracted if now is in DST and added if the target is.
			if (!skipDst) {
				if (TimeZone.getDefault().inDaylightTime(
						currentDate.getTime())) {
					dif -= TimeZone.getDefault().getDSTSavings();
				}
				if (TimeZone.getDefault().inDaylightTime(later.getTime())) {
					dif += TimeZone.getDefault().getDSTSavings();
				}
			}
			// Long integer division already drops the remainder; e.g. 90,000,000 ms gives 1 day.
			int days = (int) Math.floor(dif / (1000 * 60 * 60 * 24));
			if (inclusive) {
				days = days + 1;
			}
			// The difference is read as a GMT time of day, so the fields give the remainder below
			// a day: 90,000,000 ms yields 01:00:00.
			currentDate.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
			currentDate.setTimeInMillis(dif);
			countdownText.insert(0, "           ");
			countdownText.replace(2, 3, ":");
			countdownText.replace(5, 6, ":");
			int seconds = currentDate.get(Calendar.SECOND);
			countdownText.replace(6, 8, (seconds < 10 ? "0" : "") + seconds);
			int minutes = currentDate.get(Calendar.MINUTE);
			countdownText.replace(3, 5,
					(minutes < 10 ? "0" : "") + minutes);
			int hour = currentDate.get(Calendar.HOUR_OF_DAY);
			countdownText.replace(0, 2, (hour < 10 ? "0" + hour : ""
					+ hour));

			if (inclusive) {
				countdownText.replace(0, 8, "        ");
			}
			boolean[] swap = new boolean[] { false, false, false, false,
					false, false, false, false };
			// Six digits of 47 and two colons of 10 particles fill 264..565.
			int[] advance = new int[] { 47, 47, 10, 47, 47, 10, 47, 47 };
			float[] width = new float[] { 1.8f, 1.8f, 1f, 1.8f, 1.8f, 1f,
					1.8f, 1.8f };
			Vector3 offset = new Vector3(
					currentScale * 1f - currentScale * 1f, currentScale
							* -1.9f, 0);

			for (int j = 0; j < 8; j++) {
				if (countdownText.charAt(j) != displayed.charAt(j)
						|| lastOffset != spaceOffset) {
					swap[j] = true;
				}
			}
			if (lastOffset != spaceOffset) {
				lastOffset = spaceOffset;
			}
			if (forceRedraw) {
				needsUpdate = true;
			}
			// In inclusive mode the time part is not drawn; its particles 264..579 are bounced
			// when it was still shown or no day count was drawn.
			if (inclusive
					&& (!displayed.substring(0, 1).equals(" ") || displayed
							.substring(9, 10).equals(" "))) {
				for (int i = 264; i < 580; i++) {

					if (i < particles.length) {
						Fish p = particles[i];
						p.setKick(random.nextFloat(), 10f);
						p.startBounce();
					}
				}
			} else {
				drawText(264, offset, countdownText.substring(0, 8),
						0.5f * currentScale, false, swap, advance, width,
						false, !forceRedraw);
			}
			// Padded: 7 gives "007", 42 gives "042". Unpadded: "  7" and " 42".
			if (padDays) {
				if (days < 10) {
					countdownText.replace(8, 11, "00" + days);
				} else if (days < 100) {
					countdownText.replace(8, 11,
							(days < 100 ? "0" : "") + days);
				} else {
					countdownText.replace(8, 11, "" + days);
				}
			} else {
				if (days < 10) {
					countdownText.replace(8, 11, "  " + days);
				} else if (days < 100) {
					countdownText.replace(8, 11, " " + days);
				} else {
					countdownText.replace(8, 11, "" + days);

				}
			}
			swap = new boolean[] { false, false, false };
			// 72 + 96 + 96 = 264 particles, so the day digits end exactly where the time run
			// begins.
			advance = new int[] { (int) (6 * 12), 96, 96 };

			width = new float[] { 12.85f, 12.85f, 12.85f };
			offset = new Vector3(-7 * currentScale, 0, 0);

			for (int j = 8; j < 11; j++) {
				if (countdownText.charAt(j) != displayed.charAt(j)) {
					swap[j - 8] = true;
				}
			}
			boolean force = forceRedraw;
			spaceOffset = 0;

			drawText(0, offset, countdownText.substring(8, 11), 0.3f
					* currentScale, false, swap, advance, width, true,
					!force);

			// displayed receives the zero-padded digits even when the drawn text was space-padded.
			if (!padDays) {
				if (days < 10) {
					countdownText.replace(8, 11, "00" + days);
				} else if (days < 100) {
					countdownText.replace(8, 11, (0) + "" + days);
				} else {
					countdownText.replace(8, 11, (days) + "");
				}
			}
			// True when no day count was drawn before, which forces the title and "days" to be
			// drawn.
			boolean change = displayed.substring(9, 10).equals(" ");
			displayed.replace(0, 11, countdownText.toString());

			StringBuffer newLabel = new StringBuffer(50);
			newLabel.insert(0,
					"                                                  ");
			newLabel.replace(0, countdownTitle.length(), countdownTitle);
			int hey = 0;
			offset.set(currentScale * 8, currentScale * 7, 0);
			if (!newLabel.toString().equals(displayedLabel.toString())
					|| change) {

				// Title and "days" form one right-aligned run from 580, ending at titleEnd.
				hey = drawText(580, offset, countdownTitle, currentScale
						* 0.45f, true, null, null, null, false, false);
				offset.set(currentScale * (8), currentScale * (0), 0);
				hey = drawText(hey, offset, "days", currentScale * 0.4f,
						true, null, null, null, false, false);
				titleEnd = hey;
				needsUpdate = true;

			} else {
				hey = titleEnd;
			}
			if (needsUpdate) {
				float fontsize = fontScale * 0.7f;
				float lineHeight = fontsize * 1.55f;
				float textWidth = -((currentScale - 0.7f) * 1.3f) + fontScale * 1.2f + 0.11f * fontsize + labelOffsetX;
				float textHeight = -1.55f * currentScale - fontScale * 1f
						- lineHeight + labelOffsetY;
				if (twoLines) {
					textHeight -= currentScale * 1f;
				}
				if (!extraLine1.equals("")) {

					offset = new Vector3(textWidth, textHeight, 0);

					hey = drawText(hey, offset, extraLine1, fontsize * 0.45f,
							true, null, null, null, false, false);
				}
				if (!extraLine2.equals("")) {
					offset = new Vector3(textWidth, textHeight - lineHeight, 0);

					hey = drawText(hey, offset, extraLine2, fontsize * 0.45f,
							true, null, null, null, false, false);
				}
				if (!extraLine3.equals("")) {
					offset = new Vector3(textWidth, textHeight - lineHeight * 2, 0);

					hey = drawText(hey, offset, extraLine3, fontsize * 0.45f,
							true, null, null, null, false, false);
				}

			}

			if (!newLabel.toString().equals(displayedLabel.toString())
					|| needsUpdate) {
				// Unlike updateClock, only particles from titleEnd upward are released here.
				if (activeCount > hey) {
					for (int i = hey; i < activeCount; i++) {
						if (i < particles.length) {
							Fish p = particles[i];
							if (i >= titleEnd) {
								p.setKick(random.nextFloat(), 10f);
								p.startBounce();
							}
						}
					}
				}
				needsUpdate = false;
				activeCount = hey;
				displayedLabel.replace(0, 50, newLabel.toString());
			}
			forceRedraw = false;
		}

		// dif is 0 only on the target-day branch, or when the target is exactly now.
		if (dif == 0) {
			return 0;
		}
		if (dif == 1) {
			return 1;
		}
		return 2;
	}
}
