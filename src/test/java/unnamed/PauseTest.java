/*
 * Checks that hash pauses the race so that neither the car nor the clock moves, that hash resumes
 * it, and that hiding the game screen pauses it as well.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.jupiter.api.Test;

class PauseTest {

    @Test
    void hashFreezesTheRaceAndResumesItAndHidingTheScreenPausesToo() throws Exception {
        RaceGame game = Phone.start();
        Phone.startRace();
        VehiclePhysics car = RaceGame.car;
        // gameState is 20 while paused and 10 while racing.
        press(HASH);
        assertEquals(20, RaceGame.gameState, "paused");
        int time = LapTracker.raceTime;
        // Holding the throttle for a second must not move the car while paused.
        hold(UP, 1000);
        // The car stays on the start line, at x 768.
        assertEquals(768, car.posX, "the car stays where it was");
        assertEquals(time, LapTracker.raceTime, "the race time stands still");
        press(HASH);
        waitFor("the race to resume", () -> RaceGame.gameState == 10);
        hold(UP, 1000);
        assertTrue(car.posX > 768, "the car drives on from where it was");
        // Making another screen current, as an incoming call would, must pause the race by itself.
        Display.getDisplay(game.midlet).setCurrent(new Form("Incoming call"));
        waitFor("the hidden screen to pause the race", () -> RaceGame.gameState == 20);
    }
}
