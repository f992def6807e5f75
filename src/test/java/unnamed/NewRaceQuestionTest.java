/*
 * Checks that New Race asks first while a race is in progress, that No returns to the root, and
 * that Yes goes to vehicle select.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static unnamed.Phone.*;

import org.junit.jupiter.api.Test;

class NewRaceQuestionTest {

    @Test
    void withARaceInProgressNewRaceAsksFirstAndNoGoesBack() throws Exception {
        RaceGame game = Phone.start();
        Phone.startRace();
        press(RIGHT_SOFT);
        waitFor("menu 0", () -> menuShown(0));
        // The cursor rests on Continue, so down reaches New Race.
        press(DOWN, FIRE);
        waitFor("menu 2", () -> menuShown(2));
        assertEquals("No", selectedRow());
        press(FIRE);
        waitFor("menu 0", () -> menuShown(0));
        // Fire asks again, down moves to Yes, and fire confirms it.
        press(FIRE, DOWN, FIRE);
        waitFor("Yes goes to vehicle select", () -> screen() == 15);
        assertEquals(1, LapTracker.screenState);
    }
}
