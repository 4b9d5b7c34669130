/*
 * Robolectric tests of the countdown date rules and the reminder schedule. Before each test a
 * CountdownDisplay is built with 2000 Fish and a Random seeded with 1. Each test sets the target
 * month (0-based) and day, then calls updateCountdown or checkReminders. It then reads back the
 * displayed text, the label, or a reminder's next due minute.
 */
package app.reminder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Random;

import graphics.Shaker;

import static org.junit.Assert.assertEquals;

/** The date rules of the countdown display and the reminder schedule. */
@RunWith(RobolectricTestRunner.class)
public class CountdownRulesTest {
    CountdownDisplay display;

    @Before
    public void display() {
        Random random = new Random(1);
        Fish[] fish = new Fish[2000];
        for (int i = 0; i < fish.length; i++) fish[i] = new Fish(new Shaker(1), 1, true, random);
        display = new CountdownDisplay(RuntimeEnvironment.getApplication().getAssets(), 0, 0, 0, fish, 366, random);
    }

    @Test
    public void aDatePassedThisYearCountsToNextYear() {
        LocalDate yesterday = LocalDate.now().minusDays(1);
        display.targetMonth = yesterday.getMonthValue() - 1;
        display.targetDay = yesterday.getDayOfMonth();
        display.updateCountdown();
        // Example: if yesterday was the 9th and no leap day falls in between, next year's 9th is
        // 364 days from today. Minus one gives 363, shown as "363".
        long days = ChronoUnit.DAYS.between(LocalDate.now(), yesterday.plusYears(1)) - 1;
        // substring(8, 11) takes three characters, the width of the "%03d" format.
        assertEquals(String.format("%03d", days), display.displayed.substring(8, 11));
    }

    @Test
    public void aTitleOfMoreThanFiftyLettersIsShown() {
        LocalDate date = LocalDate.now().plusDays(10);
        display.targetMonth = date.getMonthValue() - 1;
        display.targetDay = date.getDayOfMonth();
        // This title has 60 characters.
        display.countdownTitle = "Days until our family Christmas holiday in the Austrian Alps";
        display.updateCountdown();
        // trim drops any padding the label puts around the title.
        assertEquals(display.countdownTitle, display.displayedLabel.toString().trim());
    }

    @Test
    public void remindersComeMoreOftenAsTheDateNears() {
        // days ahead -> minutes until the reminder is due again, with intervals 10, 5 and 2 days
        // and 4 reminders a day; three days ahead it is due again a day later
        int[][] cases = {{20, 5 * 1440}, {5, 2 * 1440}, {3, 1440}, {2, 360}, {0, 360}};
        for (int[] c : cases) {
            // A new manager for each case keeps one case's due minute from carrying into the next.
            ReminderManager manager = new ReminderManager(1, display);
            manager.setIntervals(10, 5, 2, 4);
            LocalDate date = LocalDate.now().plusDays(c[0]);
            manager.setReminder(0, date.getDayOfMonth(), date.getMonthValue() - 1, "x", true);
            display.slotStates = new int[2];
            // The minute is read before checkReminders runs. The delta of 1 in the assertion
            // absorbs a minute boundary crossed between the two.
            long now = System.currentTimeMillis() / 60000;
            manager.checkReminders();
            long due = manager.reminders.get(0).nextDueMinute;
            assertEquals(c[0] + " days ahead", c[1], due - now, 1);
        }
    }
}
