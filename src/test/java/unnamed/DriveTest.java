package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DriveTest {

    @Test
    void upDrivesTheCarAlongTheRoadUntilTheWallAtItsEndStopsIt() throws Exception {
        Phone.start();
        Phone.startRace();
        VehiclePhysics car = RaceGame.car;
        assertEquals(768, car.posX);
        Phone.display().keyPressed(Phone.UP);
        Thread.sleep(1500);
        assertTrue(car.posX > 780 && car.speed > 0, "up accelerates the car along its heading");
        int furthest = 0;
        for (int i = 0; i < 140; i++) {
            Thread.sleep(100);
            furthest = Math.max(furthest, car.posX);
        }
        Phone.display().keyReleased(Phone.UP);
        // The straight's road ends at x = 1664, where the wall's cells begin to rise.
        assertTrue(furthest > 1600 && furthest < 1700, "the car reached the wall but not through it: " + furthest);
    }
}
