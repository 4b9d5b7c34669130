/*
 * Holds one reminder's date, label and enabled flag plus the minute it is next due, which each
 * update resets to zero.
 */
package app.reminder;

public class Reminder {
    int month;
    boolean enabled;
    String label;
    long nextDueMinute;
    int day;

    public Reminder(int month, int day, String label, boolean enabled) {
        update(day, month, label, enabled);
    }

    public void update(int day, int month, String label, boolean enabled) {
        this.month = month;
        this.day = day;
        this.label = label;
        this.nextDueMinute = 0L;
        this.enabled = enabled;
    }
}
