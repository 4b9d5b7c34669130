package timing;

/** Measures the time between frames. */
public class FrameTimer {
    private long last = System.nanoTime();

    /** Seconds since the previous call, or since the timer was made. */
    public double tick() {
        long now = System.nanoTime();
        double seconds = (now - last) / 1e9;
        last = now;
        return seconds;
    }
}
