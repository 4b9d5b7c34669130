/*
 * Runs one app component inside Robolectric from the command line. main hands the component class
 * and the remaining arguments to the single JUnit test through system properties, because JUnit
 * creates the test instance itself. start picks the activity path or the wallpaper path by the
 * class's type. An activity is set up, its view tree is printed by dump, and screenshot writes its
 * image. A wallpaper engine is driven through its lifecycle on a proxy surface, and after each
 * step show reads the renderer's and scene's private fields by reflection through get.
 */
package start;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts one component of the app under Robolectric, doing the host's part and no more.
 * Usage: Start &lt;fully qualified activity class&gt;
 * An activity is launched; its view tree with the texts shown is printed and a PNG screenshot
 * is written to target/screenshots/&lt;SimpleName&gt;.png.
 * Usage: Start &lt;wallpaper service class&gt; [key=value ...] [action ...]
 * The launcher runs first; the preferences are then written while the app's Settings listens
 * (true/false as a boolean, an integer as an int, s:text or any other text as a string); the
 * engine then runs on a surface for three seconds and what its scene shows is printed, again after
 * each action: pref:key=value, tap, doubletap, drag:dx, scroll:xOffset.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("start.component", args[0]);
        // Math.min keeps copyOfRange in range when there are no arguments: copyOfRange(args, 0, 0)
        // gives an empty array, so start.args becomes the empty string.
        System.setProperty("start.args", String.join("\n", Arrays.copyOfRange(args, Math.min(1, args.length), args.length)));
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null)
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Any failure's trace is printed, and the process exits with 1 on failure or 0 on success,
        // so scripts can check the status.
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        String name = System.getProperty("start.component");
        if (name == null) throw new IllegalArgumentException("usage: Start <component class>");
        Class<?> component = Class.forName(name);
        if (Activity.class.isAssignableFrom(component)) {
            showActivity(component.asSubclass(Activity.class));
        } else if (WallpaperService.class.isAssignableFrom(component)) {
            String args = System.getProperty("start.args", "");
            // Splitting "" would give one empty argument, so an empty property is mapped to no
            // arguments at all.
            showWallpaper(component.asSubclass(WallpaperService.class), args.isEmpty() ? new String[0] : args.split("\n"));
        } else {
            throw new IllegalArgumentException("not a startable component: " + name);
        }
    }

    static void showActivity(Class<? extends Activity> type) throws Exception {
        // setup takes the activity through create, start, resume and making it visible, so the
        // decor view is laid out before it is dumped and drawn.
        Activity activity = Robolectric.buildActivity(type).setup().get();
        View decor = activity.getWindow().getDecorView();
        dump(decor, "");
        screenshot(decor, type.getSimpleName());
    }

    static void showWallpaper(Class<? extends WallpaperService> type, String[] args) throws Exception {
        // Every media source reports a 60000 ms duration with no preparation delay, so a music
        // player the engine starts can prepare and play under the shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        WallpaperService service = Robolectric.buildService(type).create().get();
        // The preferences file is named after the package, so the launcher and Settings screens
        // built below read and write the same store.
        SharedPreferences prefs = service.getSharedPreferences(service.getPackageName(), Context.MODE_PRIVATE);
        // As a user would: the launcher first (it migrates the settings), then the settings are
        // changed while the app's Settings listens, so that its reward gate puts a locked one back.
        Robolectric.buildActivity(com.norlano.lw.christmascountdown.gle.WelcomeActivity.class).setup();
        ActivityController<?> settings = Robolectric.buildActivity(com.norlano.lw.christmascountdown.gle.Settings.class).setup();
        // Plain key=value arguments are written before the engine exists. pref: arguments are held
        // back and applied as actions later. Arguments without '=' are actions.
        for (String arg : args) if (!arg.startsWith("pref:") && arg.contains("=")) put(prefs, arg);
        WallpaperService.Engine engine = service.onCreateEngine();
        // Every method of this holder returns null, so the engine is handed a surface object that
        // has no real surface behind it.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(Start.class.getClassLoader(),
                new Class<?>[]{SurfaceHolder.class}, (proxy, method, a) -> null);
        DisplayMetrics display = service.getResources().getDisplayMetrics();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, display.widthPixels, display.heightPixels);
        engine.onVisibilityChanged(true);
        show(engine, "start", 3000);
        // Taps and drags start at the centre of the display, for example 540, 1170 on a 1080x2340
        // display.
        float x = display.widthPixels / 2f, y = display.heightPixels / 2f;
        for (String arg : args) {
            // SystemClock under Robolectric follows the main looper's clock, which show advances,
            // so each action's event times are later than the previous action's.
            long t = SystemClock.uptimeMillis();
            if (arg.startsWith("pref:")) put(prefs, arg.substring(5));
            else if (arg.equals("tap") || arg.equals("doubletap")) {
                touch(engine, t, t, MotionEvent.ACTION_DOWN, x, y);
                touch(engine, t, t + 50, MotionEvent.ACTION_UP, x, y);
                if (arg.equals("doubletap")) {
                    touch(engine, t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y);
                    touch(engine, t + 150, t + 200, MotionEvent.ACTION_UP, x, y);
                }
            } else if (arg.startsWith("drag:")) {
                float dx = Float.parseFloat(arg.substring(5));
                touch(engine, t, t, MotionEvent.ACTION_DOWN, x, y);
                // All ten moves share the down time t. For drag:200 the pointer moves 20 px per
                // step, 20 ms apart, and lifts at x + 200 at t + 220.
                for (int i = 1; i <= 10; i++) touch(engine, t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y);
                touch(engine, t, t + 220, MotionEvent.ACTION_UP, x + dx, y);
            } else if (arg.startsWith("scroll:")) {
                // Only the horizontal offset is given. An offset step of 0.25 means the home pages
                // sit at 0, 0.25, 0.5, 0.75 and 1.
                engine.onOffsetsChanged(Float.parseFloat(arg.substring(7)), 0, 0.25f, 0, 0, 0);
            } else continue;
            show(engine, arg, 1500);
        }
        // Teardown runs the engine's callbacks in the reverse order of setup, and only then closes
        // the Settings activity that was listening.
        engine.onVisibilityChanged(false);
        engine.onSurfaceDestroyed(holder);
        engine.onDestroy();
        settings.pause().stop().destroy();
    }

    static void put(SharedPreferences prefs, String keyValue) {
        // The split is at the first '='. For example, "a=b=c" stores "b=c" under the key "a".
        String key = keyValue.substring(0, keyValue.indexOf('=')), value = keyValue.substring(key.length() + 1);
        SharedPreferences.Editor edit = prefs.edit();
        // The literals must be exactly "true" or "false". An integer too large for an int throws
        // NumberFormatException. An "s:" prefix forces a string, so "s:42" stores the text "42".
        if (value.equals("true") || value.equals("false")) edit.putBoolean(key, Boolean.parseBoolean(value));
        else if (value.matches("-?\\d+")) edit.putInt(key, Integer.parseInt(value));
        else edit.putString(key, value.startsWith("s:") ? value.substring(2) : value);
        // commit, unlike apply, writes before returning, so the write is done before the next step
        // runs.
        edit.commit();
    }

    static void touch(WallpaperService.Engine engine, long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        engine.onTouchEvent(event);
        // The event goes back to the pool right after delivery, so the engine must not keep a
        // reference to it.
        event.recycle();
    }

    /** Lets the engine run for ms (the main looper's clock too), then prints what its scene shows. */
    static void show(WallpaperService.Engine engine, String after, long ms) throws Exception {
        Object renderer = get(engine, "mRenderer");
        // The frame count is read before and after the wait. Frames per second is the difference
        // divided by the real time that passed.
        int frames = (Integer) renderer.getClass().getMethod("getFrameCount").invoke(renderer);
        long start = System.nanoTime();
        // Each step sleeps 100 ms of real time so the render thread can draw, then advances the
        // main looper by 100 ms so its posted work runs. For example, 3000 ms takes 30 steps.
        for (long waited = 0; waited < ms; waited += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        double seconds = (System.nanoTime() - start) / 1e9;
        frames = (Integer) renderer.getClass().getMethod("getFrameCount").invoke(renderer) - frames;
        Object scene = get(renderer, "scene"), world = get(scene, "world");
        Object[] flakes = (Object[]) get(scene, "flakes"), sparks = (Object[]) get(scene, "sparks");
        // Flakes below activeCount are the text slots. Only the active ones among them are counted
        // as text particles.
        int text = (Integer) get(world, "activeCount"), inText = 0, floating = 0, lit = 0;
        for (int i = 0; i < flakes.length; i++) {
            if (i < text && (Boolean) get(flakes[i], "active")) inText++;
            // Flakes at or past activeCount are counted as floating only when their state is 6.
            if (i >= text && (Integer) get(flakes[i], "state") == 6) floating++;
        }
        for (Object spark : sparks) if ((Integer) get(spark, "blendMode") == 1) lit++;
        Object camera = get(scene, "camera");
        // The music player is read from the static field of ClockDownWS, not from the engine.
        Object player = com.norlano.lw.clockdown.lite.gle.ClockDownWS.mPlayer;
        String shown = String.valueOf(get(world, "displayed"));
        // The displayed string's first 8 characters are printed as the trimmed hh:mm:ss and the
        // rest as the days, so the string must be at least 8 characters long.
        System.out.printf("after %s:%n  days \"%s\", hh:mm:ss \"%s\", title \"%s\"%n", after, shown.substring(8),
                shown.substring(0, 8).trim(), String.valueOf(get(world, "displayedLabel")).trim());
        System.out.printf("  text particles %d, sparks lit %d, flakes floating %d, camera angle %.2f rad, music %s, %.1f frames/s%n",
                inText, lit, floating, (Float) camera.getClass().getMethod("getAngle").invoke(camera),
                player != null && ((android.media.MediaPlayer) player).isPlaying() ? "playing" : "off", frames / seconds);
        System.out.printf("  tree %s, snow %s, background rgb %.2f %.2f %.2f, text scale %.2f at %.1f,%.1f%n",
                (Boolean) get(scene, "paused") ? "multicolour" : "colour " + get(scene, "skinIndex"),
                (Boolean) get(scene, "altFlakes") ? "on" : "off",
                get(scene, "colorR"), get(scene, "colorG"), get(scene, "colorB"), get(scene, "scale"),
                get(scene, "anchorX"), get(scene, "anchorY"));
    }

    static Object get(Object object, String name) throws Exception {
        // The search walks up from the runtime class, so private fields declared in superclasses
        // are found too. If a subclass declares a field with the same name, its field is used
        // first.
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException ignored) {
                // declared further up
            }
        }
        // Reached only when no class in the chain declares the field.
        throw new NoSuchFieldException(name);
    }

    static void dump(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // Views without an id (NO_ID is -1) skip the name lookup.
        if (view.getId() > 0) {
            try {
                // Ids that have no resource entry, such as generated ones, throw
                // Resources.NotFoundException, which is a RuntimeException and is ignored here.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id without a resource name
            }
        }
        // Both INVISIBLE and GONE views are marked as hidden.
        if (view.getVisibility() != View.VISIBLE) line.append(" (hidden)");
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) line.append(" text=\"").append(text).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are printed depth first, indented two more spaces per level.
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), indent + "  ");
        }
    }

    static void screenshot(View view, String name) throws Exception {
        // Bitmap.createBitmap throws on a zero width or height, so an unlaid-out view yields a 1x1
        // image instead.
        int w = Math.max(1, view.getWidth()), h = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Under the class's native graphics mode, draw renders real pixels into the bitmap.
        view.draw(new android.graphics.Canvas(bitmap));
        File dir = new File("target/screenshots");
        // The directory is created relative to the working directory. If it already exists, mkdirs
        // changes nothing.
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getPath() + " (" + w + "x" + h + ")");
    }
}
