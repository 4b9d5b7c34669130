/*
 * Drives the wallpaper service's engine under Robolectric the way the system would. start builds
 * the service, writes preferences and creates an engine on a proxy SurfaceHolder. It gives the
 * engine a 480 × 800 surface, shows it and waits until its renderer has drawn at least three
 * frames. The tests then read and set private fields by reflection, write preferences to reach the
 * running scene, send touches through the engine, and check the scene's state and the static media
 * player. Many checks poll with await, because the renderer draws on its own thread.
 */
package app.game;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.norlano.lw.clockdown.lite.gle.ClockDownWS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import app.reminder.Fish;
import graphics.SpriteBatch;
import graphics.TextureAtlas;
import graphics.TextureRegion;
import wallpaper.GlRenderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ClockDownWS's engine on a surface, driven as the system drives it. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    WallpaperService.Engine engine;
    SharedPreferences prefs;
    GameScene scene;
    GlRenderer renderer;

    @Before
    public void music() {
        // Every media source reports a 60000 ms duration with no preparation delay, so the shadow
        // player can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The player is a static shared by all tests, so it is cleared before each one.
        ClockDownWS.mPlayer = null;
    }

    /** Starts the engine with these settings (key, value pairs) kept through migration. */
    void start(Object... settings) throws Exception {
        ClockDownWS service = Robolectric.buildService(ClockDownWS.class).create().get();
        // The preferences file named after the package.
        prefs = service.getSharedPreferences(service.getPackageName(), 0);
        set("pref_version", 999);
        set(settings);
        engine = service.onCreateEngine();
        // Every SurfaceHolder call on this proxy returns null; no real surface stands behind it.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SurfaceHolder.class}, (proxy, method, args) -> null);
        // The system's order: create, surface created, size 480 × 800, then visible.
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, 1, 480, 800);
        engine.onVisibilityChanged(true);
        // get finds mRenderer anywhere in the engine's class hierarchy.
        renderer = (GlRenderer) get(engine, "mRenderer");
        // The scene is read only after the renderer has drawn more than two frames.
        await(() -> renderer.getFrameCount() > 2);
        scene = (GameScene) get(renderer, "scene");
    }

    @After
    public void stop() {
        if (engine != null) engine.onDestroy();
    }

    /**
     * Takes alternating key and value pairs. Integer and Boolean are stored as such, and anything
     * else is cast to String, so another type throws ClassCastException.
     */
    void set(Object... keyValues) {
        SharedPreferences.Editor edit = prefs.edit();
        for (int i = 0; i < keyValues.length; i += 2) {
            String key = (String) keyValues[i];
            Object value = keyValues[i + 1];
            if (value instanceof Integer) edit.putInt(key, (Integer) value);
            else if (value instanceof Boolean) edit.putBoolean(key, (Boolean) value);
            else edit.putString(key, (String) value);
        }
        // commit writes before set returns; the tests assert right after a set.
        edit.commit();
    }

    static Object get(Object object, String name) {
        // Walks from the object's class up through its superclasses, so a private field declared
        // in a parent is found; a name found nowhere throws IllegalArgumentException.
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms and fails with "timed out" once 15 s have passed without the
        // condition.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    String shown() {
        // The world's displayed field as text, or "null" while it is unset.
        return String.valueOf(get(scene.world, "displayed"));
    }

    void touch(long down, long time, int action, float x) {
        // One pointer at y 400 with meta state 0; the event is recycled once the engine has
        // handled it.
        MotionEvent event = MotionEvent.obtain(down, time, action, x, 400, 0);
        engine.onTouchEvent(event);
        event.recycle();
    }

    void tap(boolean twice) {
        // Down and up 50 ms apart at x 240, and with twice a second pair 150 ms after the first.
        long t = android.os.SystemClock.uptimeMillis();
        touch(t, t, MotionEvent.ACTION_DOWN, 240);
        touch(t, t + 50, MotionEvent.ACTION_UP, 240);
        if (twice) {
            touch(t + 150, t + 150, MotionEvent.ACTION_DOWN, 240);
            touch(t + 150, t + 200, MotionEvent.ACTION_UP, 240);
        }
        // Advances the main looper by 400 ms, so messages posted to it within that time run before
        // the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    static boolean playing() {
        MediaPlayer player = ClockDownWS.mPlayer;
        // True only while a player exists and is playing.
        return player != null && player.isPlaying();
    }

    float angleAfterFrames() throws InterruptedException {
        // 1.5 s lets the renderer draw frames with the new input before the camera angle is read.
        Thread.sleep(1500);
        return scene.camera.getAngle();
    }

    /** The share of the text's particles that the camera shows, with the scene's 67 degree perspective. */
    float textInView() {
        // Counts the active flakes among the first activeCount. A flake is in view when |y| is
        // within depth × tan(33.5°), where depth is the camera distance minus z; at depth 10 that
        // bound is about 6.62, so y 6 counts and y 7 does not. With no active flake the result is
        // 0/0, NaN, which fails any greater-than test, so await keeps polling.
        int text = 0, inView = 0;
        for (int i = 0; i < scene.world.activeCount; i++) {
            if (!scene.flakes[i].active) continue;
            text++;
            float depth = scene.camera.getDistance() - scene.flakes[i].position.z;
            if (Math.abs(scene.flakes[i].position.y) <= depth * Math.tan(Math.toRadians(67 / 2.0))) inView++;
        }
        return inView / (float) text;
    }

    @Test
    public void showsTheDaysToTheDateAtTheChosenFrameRate() throws Exception {
        Calendar date = Calendar.getInstance();
        // Ten days ahead, which is why the shown text must end in 010.
        date.add(Calendar.DAY_OF_MONTH, 10);
        start("pref_key_countdown_0_day", date.get(Calendar.DAY_OF_MONTH), "pref_key_countdown_0_month",
                date.get(Calendar.MONTH), "pref_key_countdown_0_name", "Holidays", "pref_key_graphicsperformance", "20");
        await(() -> shown().endsWith("010"));
        // The first eight characters must be blank while hours are not shown.
        assertEquals("", shown().substring(0, 8).trim());
        await(() -> textInView() > 0.8f);
        assertEquals("Holidays", String.valueOf(get(scene.world, "displayedLabel")).trim());
        // At 20 frames a second, two seconds hold 40 frames; the bounds leave room on both sides
        // for timing on a test machine.
        int frames = renderer.getFrameCount();
        Thread.sleep(2000);
        frames = renderer.getFrameCount() - frames;
        assertTrue(frames + " frames in 2 s", frames >= 10 && frames <= 44);

        set("key_pref_countdown_show_hours", true);
        await(() -> shown().matches("\\d\\d:\\d\\d:\\d\\d009"));
    }

    @Test
    public void showsTheTitleOnTheDay() throws Exception {
        Calendar today = Calendar.getInstance();
        start("pref_key_countdown_0_day", today.get(Calendar.DAY_OF_MONTH), "pref_key_countdown_0_month",
                today.get(Calendar.MONTH), "pref_key_countdown_0_name", "Holidays");
        // On the first of January the expected title is "." instead of the name.
        boolean newYear = today.get(Calendar.MONTH) == 0 && today.get(Calendar.DAY_OF_MONTH) == 1;
        await(() -> String.valueOf(get(scene.world, "displayedLabel")).trim().equals(newYear ? "." : "Holidays"));
        // On the day itself no number is shown.
        assertEquals("", shown().trim());
    }

    @Test
    public void aPreferenceChangeReachesTheScene() throws Exception {
        start();
        set("pref_christmas_tree_color", "key_pref_colors_cyan");
        // Read right after set, with no waiting: the change must reach the scene during commit.
        assertEquals(5, scene.skinIndex);
        assertEquals(5, scene.slotColors[0]);
        assertFalse(scene.paused);
        set("pref_christmas_tree_color", "key_pref_colors_multicolor");
        assertTrue(scene.paused);
    }

    @Test
    public void doubleTapTogglesTheMusicUntilPausedOrTurnedOff() throws Exception {
        start();
        // Double taps toggle: on, then off with the player released to null, then on again.
        tap(true);
        assertTrue(playing());
        tap(true);
        assertNull(ClockDownWS.mPlayer);
        tap(true);
        assertTrue(playing());
        // Hiding the engine releases the player.
        engine.onVisibilityChanged(false);
        assertNull(ClockDownWS.mPlayer);
        engine.onVisibilityChanged(true);
        tap(true);
        // The player is kept so its state can still be checked after the setting releases it.
        MediaPlayer player = ClockDownWS.mPlayer;
        assertTrue(playing());
        set("key_pref_music", false);
        assertNull(ClockDownWS.mPlayer);
        tap(true);
        assertNull(ClockDownWS.mPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void teardownStopsTheMusic() throws Exception {
        start();
        tap(true);
        MediaPlayer player = ClockDownWS.mPlayer;
        assertTrue(playing());
        engine.onDestroy();
        engine = null;
        assertNull(ClockDownWS.mPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void theGestureSettingPicksTapOrDoubleTap() throws Exception {
        start("pref_key_gesture", "1");
        tap(true);
        assertNull(ClockDownWS.mPlayer);
        tap(false);
        assertTrue(playing());
        set("pref_key_gesture", "0");
        tap(false);
        assertTrue(playing());
    }

    @Test
    public void dragAndScrollTurnTheCameraAndAFixedAngleHoldsIt() throws Exception {
        start("pref_key_scrolling_enabled", true);
        set("pref_key_scrolling_enabled", false);
        set("pref_key_scrolling_enabled", true);
        long t = android.os.SystemClock.uptimeMillis();
        // A drag from x 300 to 200 covers 100 px. The expected angle is 100 / (480 × 4) of a turn,
        // about 0.327 rad, so a full turn takes four screen widths of drag.
        touch(t, t, MotionEvent.ACTION_DOWN, 300);
        touch(t, t + 20, MotionEvent.ACTION_MOVE, 250);
        touch(t, t + 40, MotionEvent.ACTION_UP, 200);
        float dragged = angleAfterFrames();
        assertEquals(100 / (480 * 4f) * 2 * Math.PI, dragged, 0.01);

        set("pref_light_scrollmode", "0");
        // An x offset of 0.75 with step 0.25 must add a quarter turn to the dragged angle.
        engine.onOffsetsChanged(0.75f, 0, 0.25f, 0, 0, 0);
        assertEquals(dragged + 0.25 * 2 * Math.PI, angleAfterFrames(), 0.01);

        set("key_preference_fixed_angle", 270, "pref_key_fixed_angle_enabled", true);
        // With the fixed angle on, the camera holds π/2, and neither the later offset change nor
        // the drag moves it.
        assertEquals(Math.PI / 2, angleAfterFrames(), 0.01);
        engine.onOffsetsChanged(0.25f, 0, 0.25f, 0, 0, 0);
        touch(t + 100, t + 100, MotionEvent.ACTION_DOWN, 300);
        touch(t + 100, t + 140, MotionEvent.ACTION_UP, 100);
        assertEquals(Math.PI / 2, angleAfterFrames(), 0.01);
    }

    @Test
    public void withTheCountdownHiddenOrdinaryFlakesKeepTheirSizeAfterSnowflakes() throws Exception {
        start("key_pref_enable_countdown", false, "pref_key_snowflake", true, "pref_light_flymode", "0");
        Thread.sleep(1500);
        set("pref_light_flymode", "1");
        // Regions in sceneA count as snowflakes.
        List<TextureRegion> snowflakes = Arrays.asList(scene.sceneA);
        Set<Float> scales = ConcurrentHashMap.newKeySet();
        AtomicBoolean mixed = new AtomicBoolean();
        // Replaces the scene's painter, so every draw can be inspected on the render thread; the
        // results go into concurrent collections because the test thread reads them.
        SpriteBatch painter = new SpriteBatch(scene.surface, 4398) {
            boolean snowflakeDrawn;

            @Override
            public void begin(TextureAtlas atlas) {
                snowflakeDrawn = false;
                super.begin(atlas);
            }

            @Override
            public void draw(float x, float y, float z, float[] m, float r, float g, float b, float a, float scale, TextureRegion region) {
                for (Fish flake : scene.flakes) {
                    // A draw is matched to a flake by exact position and state 6; regions that are
                    // neither sceneJ nor snowflakes record scale divided by the flake's size.
                    if (flake.active && flake.state == 6 && flake.position.x == x && flake.position.y == y && region != scene.sceneJ) {
                        if (snowflakes.contains(region)) snowflakeDrawn = true;
                        else {
                            scales.add(scale / flake.size);
                            // mixed is set once an ordinary flake is drawn after a snowflake in
                            // the same batch.
                            if (snowflakeDrawn) mixed.set(true);
                        }
                    }
                }
                super.draw(x, y, z, m, r, g, b, a, scale, region);
            }
        };
        // Begun with the scene's textures before it is handed to the scene.
        painter.begin(scene.textures);
        scene.painter = painter;
        await(mixed::get);
        Thread.sleep(300);
        // Every recorded ratio must round to one value in thousandths; 1.0004 and 0.9996 both
        // round to 1000.
        assertEquals(scales.toString(), 1, scales.stream().map(f -> Math.round(f * 1000)).distinct().count());
    }

    @Test
    public void dayAndNightFollowTheHour() throws Exception {
        start("pref_key_daynight_enable", true, "pref_light_flymode", "1", "pref_light_dayflymode", "2", "pref_light_nightflymode", "0");
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        Thread.sleep(200);
        // Hours 7 to 16 count as daylight.
        assertEquals(hour > 6 && hour < 17, scene.lastDaylight);
        // The day and night fly modes, 2 and 0, must become the flakes' shared mode.
        assertEquals(scene.lastDaylight ? 2 : 0, Fish.getMode());
    }

    @Test
    public void theNewYearSettingHasThreeStates() throws Exception {
        // Off, on with number 1, and on with number 0 each give their own state and year.
        start("pref_key_newyear_enabled", false);
        assertFalse(scene.newYearMode);
        set("pref_key_newyear_enabled", true, "pref_key_newyear_number", "1");
        assertTrue(scene.newYearMode);
        assertEquals(2023, scene.year);
        set("pref_christmas_tree_type", "key_pref_tree_5");
        assertEquals(-1, scene.treeType);
        set("pref_key_newyear_number", "0");
        assertTrue(scene.newYearMode);
        assertEquals(2022, scene.year);
    }

    @Test
    public void aRandomThemeChangesOnItsTimer() throws Exception {
        start("pref_key_fixed_scene_color_random", true, "pref_key_scene_feq", "30");
        long next = scene.repeatNext;
        // The next change must be due 30 minutes ahead, give or take 5 s.
        assertEquals(30 * 60000, next - System.currentTimeMillis(), 5000);
        assertTrue(scene.animStep > 0);
        Thread.sleep(500);
        // Frames drawn in between must not move the due time.
        assertEquals(next, scene.repeatNext);
        // a pick equal to the slot shown moves on to the next packed entry
        await(() -> scene.animStep > 80);
        scene.currentSlot = 1;
        // Forty calls give the random pick many tries, and every one must settle on 3.
        for (int i = 0; i < 40; i++) {
            scene.pickSlot(new int[]{1, 3, -1});
            assertEquals(3, scene.activeSlot);
        }
    }

    @Test
    public void remindersAreQueuedOnTheirIntervals() throws Exception {
        Calendar date = Calendar.getInstance();
        // Forty days ahead, so the interval for more than 30 days, set to 7, applies.
        date.add(Calendar.DAY_OF_MONTH, 40);
        start("pref_key_countdown_0_day", date.get(Calendar.DAY_OF_MONTH), "pref_key_countdown_0_month",
                date.get(Calendar.MONTH), "pref_countdown_freq_30more", "7");
        Object reminder = ((java.util.List<?>) get(scene.sprites, "reminders")).get(0);
        long due = (Long) get(reminder, "nextDueMinute");
        // Due 7 × 1440 minutes, one week, after the current minute, give or take one.
        assertEquals(System.currentTimeMillis() / 60000 + 7 * 1440, due, 1);
        Thread.sleep(300);
        // Still the same after frames have run, so the due time is not pushed on at each frame.
        assertEquals(due, (long) (Long) get(reminder, "nextDueMinute"));
    }
}
