/*
 * Lets the race clock run out twice: the first time the left soft key restarts the race, and the
 * second time the right soft key returns to the main menu with no race left to continue.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static unnamed.Phone.*;

import org.junit.jupiter.api.Test;

class TimeUpTest {

    @Test
    void whenTheNineMinutesRunOutLeftSoftRestartsTheRaceAndRightSoftLeavesIt() throws Exception {
        RaceGame game = Phone.start();
        Phone.startRace();
        // Cutting the remaining time to 100 makes time-up come within the wait.
        LapTracker.timeLeft = 100;
        waitFor("time up", () -> LapTracker.timeLeft < 0);
        press(LEFT_SOFT);
        // A restarted race has its full time back and its start countdown running.
        waitFor("a new race", () -> LapTracker.timeLeft == 540000 && LapTracker.startDelay > 0);
        waitFor("the countdown", () -> LapTracker.startDelay <= 0);
        LapTracker.timeLeft = 100;
        waitFor("time up", () -> LapTracker.timeLeft < 0);
        press(RIGHT_SOFT);
        waitFor("the main menu", () -> menuShown(0));
        assertEquals(0, game.progress, "no race left to continue");
        assertEquals("New Race", selectedRow());
    }
}
