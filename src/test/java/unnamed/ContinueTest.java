/*
 * Checks that leaving a race with the right soft key freezes it behind the menu and that Continue
 * resumes the very same race.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static unnamed.Phone.*;

import org.junit.jupiter.api.Test;

class ContinueTest {

    @Test
    void rightSoftLeavesForTheMenuWithContinueSelectedAndContinueReturnsToTheSameRace() throws Exception {
        Phone.start();
        Phone.startRace();
        // Passing two checkpoints gives the race progress to compare after resuming.
        driveTo(1);
        driveTo(2);
        VehiclePhysics car = RaceGame.car;
        int x = car.posX;
        press(RIGHT_SOFT);
        waitFor("the main menu", () -> menuShown(0));
        assertEquals("Continue", selectedRow());
        int time = LapTracker.raceTime;
        // The race clock must not move while the menu is shown.
        Thread.sleep(500);
        assertEquals(time, LapTracker.raceTime, "the race waits behind the menu");
        press(FIRE);
        waitFor("the race", () -> screen() == 20);
        // The same car object means the race was resumed, not built again.
        assertSame(car, RaceGame.car);
        assertEquals(2, RaceGame.raceState.currentCheckpoint);
        assertEquals(x, car.posX);
    }
}
