/*
 * Checks the map screen during a race: it opens at the car's place and heading, fire or the left
 * soft key returns to the race, and the right soft key goes to the main menu.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static unnamed.Phone.*;

import org.junit.jupiter.api.Test;

class MapTest {

    @Test
    void leftSoftShowsTheMapAtTheCarFireOrLeftSoftReturnsToTheRaceRightSoftToTheMenu() throws Exception {
        Phone.start();
        Phone.startRace();
        driveTo(1);
        VehiclePhysics car = RaceGame.car;
        int x = car.posX;
        press(LEFT_SOFT);
        // Screen 101 is the map; screen 20 is the race.
        waitFor("the map", () -> screen() == 101);
        // The map copies the car's position and heading at the moment it opens.
        assertEquals(x, RaceGame.mapScreen.carX, "the arrow stands where the car is");
        assertEquals(car.posY, RaceGame.mapScreen.carY);
        assertEquals(car.headingDeg, RaceGame.mapScreen.carAngle);
        // Fire returns to the race, which must go on from where it stood.
        press(FIRE);
        waitFor("the race", () -> screen() == 20);
        assertEquals(x, car.posX, "the race goes on where it was");
        press(LEFT_SOFT);
        waitFor("the map", () -> screen() == 101);
        press(LEFT_SOFT);
        waitFor("the race", () -> screen() == 20);
        press(LEFT_SOFT);
        waitFor("the map", () -> screen() == 101);
        // The right soft key on the map goes straight to the main menu.
        press(RIGHT_SOFT);
        waitFor("the main menu", () -> menuShown(0));
    }
}
