package graphics;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The touch queue between the UI thread and the GL thread: touchListener queues every down (type 0),
 * up (1) and move (2) with its x in pixels times scaleX; getEvents hands over those queued since
 * its previous call.
 */
public class GlHelper {
    public static class Event {
        public int type;
        public int value;
    }

    private final List<Event> queued = new ArrayList<>();
    private final List<Event> handed = new ArrayList<>();
    private final float scaleX;

    public final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            int type = ev.getActionMasked();
            if (type == MotionEvent.ACTION_CANCEL) type = MotionEvent.ACTION_UP;
            if (type > MotionEvent.ACTION_MOVE) return false;
            Event e = new Event();
            e.type = type;
            e.value = (int) (ev.getX() * scaleX);
            synchronized (queued) {
                queued.add(e);
            }
            return true;
        }
    };

    /** Listens on view when there is one; scaleY is not used, as only x is queued. */
    public GlHelper(Context context, View view, float scaleX, float scaleY) {
        this.scaleX = scaleX;
        if (view != null) view.setOnTouchListener(touchListener);
    }

    /** The events queued since the last call, on the caller's (GL) thread; the list is reused. */
    public List<Event> getEvents() {
        synchronized (queued) {
            handed.clear();
            handed.addAll(queued);
            queued.clear();
        }
        return handed;
    }
}
