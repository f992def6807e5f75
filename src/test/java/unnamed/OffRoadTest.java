/*
 * Drives THUNDER off the road at a fixed place and checks that, after about three seconds, the car
 * returns to the last checkpoint passed.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Phone.*;

import org.junit.jupiter.api.Test;

class OffRoadTest {

    @Test
    void thunderDrivenIntoThePitIsOutOfRoadThenBackOnTheLastCheckpointAfter3Seconds() throws Exception {
        RaceGame game = Phone.start();
        // Unlocks THUNDER so that right in vehicle select can pick it.
        game.bonusDone[1] = 1;
        press(FIRE, RIGHT);
        Phone.startRace();
        assertEquals(1, RaceGame.car.mode, "THUNDER");
        // Passing checkpoints 1 to 3 makes checkpoint 3 the one to return to.
        for (int k = 1; k <= 3; k++) {
            driveTo(k);
        }
        VehiclePhysics car = RaceGame.car;
        waitFor("the car facing the pit", () -> place(1600, 832, 0));
        // The key stays held, not pressed briefly, so the car keeps driving until it leaves the
        // road.
        display().keyPressed(UP);
        waitFor("out of road", () -> car.state == 1);
        display().keyReleased(UP);
        long fell = System.currentTimeMillis();
        waitFor("the car back on checkpoint 3", () -> car.state == 0);
        assertEquals(1600, car.posX);
        assertEquals(832, car.posY);
        assertEquals(270, car.headingDeg);
        // The car must return at checkpoint 3 with its heading, and 2800 ms leaves some slack in
        // the timing below the three seconds.
        assertTrue(System.currentTimeMillis() - fell >= 2800, "not before 3 s");
    }
}
