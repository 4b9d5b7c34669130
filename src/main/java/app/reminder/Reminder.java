package app.reminder;

public class Reminder {
    int day;
    boolean enabled;
    String label;
    long nextDueMinute;
    int month;

    /**
     * Arguments are passed to update in a different position order than this constructor's
     * parameters.
     */
    public Reminder(int day, int month, String label, boolean enabled) {
        update(month, day, label, enabled);
    }

    public void update(int month, int day, String label, boolean enabled) {
        this.day = day;
        this.month = month;
        this.label = label;
        // Resetting to 0 makes the reminder due again on the next check.
        this.nextDueMinute = 0L;
        this.enabled = enabled;
    }
}
