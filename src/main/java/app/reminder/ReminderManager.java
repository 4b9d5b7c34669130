/*
 * Keeps reminders by index and, on each checkReminders call, passes every enabled reminder that is
 * due to a CountdownDisplay, then sets its next due minute. The gap between reminders shrinks as
 * the date nears, using the day counts from setIntervals. setReminder replaces or inserts a
 * reminder and can push it to the display at once.
 */
package app.reminder;

import java.util.ArrayList;
import java.util.Calendar;

public class ReminderManager {
    CountdownDisplay listener;
    long lastCheckMinute;
    boolean enabled;
    ArrayList<Reminder> reminders;
    boolean notifyFirst;
    int defaultDays = 10;
    int shortDays = 5;
    int mediumDays = 2;
    /**
     * Splits a day into this many periods for reminders within a day of their date, so it must not
     * be zero.
     */
    int dayDivisor = 5;
    boolean changed = false;
    long lastCheckTime = 0;

    public ReminderManager(int cnt, CountdownDisplay listener) {
        this.reminders = new ArrayList<>(cnt);
        this.listener = listener;
        this.lastCheckMinute = 0L;
        this.enabled = true;
        this.notifyFirst = true;
    }

    public void setEnabled(boolean b) {
        this.enabled = b;
    }

    public void setReminder(int id, int day, int month, String label, boolean enabled) {
        Reminder r;
        // An id below the list size updates that slot. Otherwise the reminder is inserted at id,
        // which needs id to be at most the size.
        if (this.reminders.size() > id) {
            r = this.reminders.get(id);
            r.update(day, month, label, enabled);
            this.reminders.set(id, r);
            // Pushed to the display at once only for slot 0 with notifyFirst off, or while changed
            // is set. changed is cleared at the end of every call.
            if ((id == 0 && !this.notifyFirst) || this.changed) {
                this.listener.addItem(r);
                this.listener.invalidate();
            }
        } else {
            r = new Reminder(month, day, label, enabled);
            r.update(day, month, label, enabled);
            this.reminders.add(id, r);
            if ((id == 0 && !this.notifyFirst) || this.changed) {
                this.listener.addItem(r);
                this.listener.invalidate();
            }
        }
        this.changed = false;
    }

    public void setIntervals(int defaultInterval, int shortInterval, int mediumInterval, int numDivisions) {
        this.defaultDays = defaultInterval;
        this.shortDays = shortInterval;
        this.mediumDays = mediumInterval;
        this.dayDivisor = numDivisions;
    }

    public void setNotifyFirst(boolean notify) {
        this.notifyFirst = notify;
    }

    public void checkReminders() {
        if (!this.enabled) {
            return;
        }
        Calendar cal = Calendar.getInstance();
        long currentTime = cal.getTimeInMillis();
        long currentMinute = currentTime / 60000;
        if (this.lastCheckMinute > currentMinute) {
            return;
        }
        for (int i = 0; i < this.reminders.size(); i++) {
            Reminder r = this.reminders.get(i);
            // Due only once the current minute passes nextDueMinute, so a reminder just set, with
            // zero, is due on the first check.
            if (!r.enabled || currentMinute <= r.nextDueMinute) {
                // disabled or not due yet
            } else if (this.listener.addItem(r)) {
                // Calendar.MONTH counts from zero, so r.month must be 0 to 11. On the date itself
                // the reminder repeats every 1440 / dayDivisor minutes, 288 with the default 5.
                if (cal.get(Calendar.MONTH) == r.month && cal.get(Calendar.DAY_OF_MONTH) == r.day) {
                    r.nextDueMinute = (1440 / this.dayDivisor) + currentMinute;
                } else {
                    int delayMinutes = 0;
                    Calendar rem = Calendar.getInstance();
                    rem.set(cal.get(Calendar.YEAR), r.month, r.day, 0, 0, 0);
                    float d = rem.getTimeInMillis() - cal.getTimeInMillis();
                    // A date already past this year is measured to the same date next year.
                    if (d < 0.0f) {
                        rem.set(cal.get(Calendar.YEAR) + 1, r.month, r.day, 0, 0, 0);
                        d = rem.getTimeInMillis() - cal.getTimeInMillis();
                    }
                    // Remind more often as the date comes closer
                    int diffDays = (int) Math.floor(d / 8.64E7f);
                    // diffDays is whole days to the date's midnight, so at noon the day before it
                    // is 0. Example: 20 days away gives shortDays * 1440 = 7200 minutes.
                    if (diffDays > 30) {
                        delayMinutes = this.defaultDays * 1440;
                    } else if (diffDays > 15) {
                        delayMinutes = this.shortDays * 1440;
                    } else if (diffDays > 2) {
                        delayMinutes = this.mediumDays * 1440;
                    } else if (diffDays == 2) {
                        // two days ahead: once a day
                        delayMinutes = 1440;
                    } else {
                        delayMinutes = 1440 / this.dayDivisor;
                    }
                    r.nextDueMinute = delayMinutes + currentMinute;
                }
            } else {
                // A false return from addItem stops the loop, leaving later reminders for a later
                // check.
                break;
            }
        }
        this.lastCheckMinute = currentTime / 60000;
    }
}
