/*
 * Waits for the car to face back along the track and checks that the wrong-way warning appears,
 * then waits for it to face forward again and checks that the warning clears.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static unnamed.Phone.*;

import org.junit.jupiter.api.Test;

class WrongWayTest {

    @Test
    void facingBackAlongTheTrackShowsTheWrongWayWarningUntilTurnedRound() throws Exception {
        Phone.start();
        Phone.startRace();
        assertFalse(LapTracker.wrongWay);
        waitFor("the car turned round", () -> place(800, 448, 180));
        waitFor("the wrong-way warning", () -> LapTracker.wrongWay);
        waitFor("the car turned back", () -> place(800, 448, 0));
        waitFor("the warning gone", () -> !LapTracker.wrongWay);
    }
}
