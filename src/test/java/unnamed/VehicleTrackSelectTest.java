/*
 * Steps through vehicle select and track select with the arrow keys and checks that both lists
 * wrap around, that FIRE on a locked entry changes nothing, and that the chosen track and night
 * mode reach the race.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static unnamed.Phone.*;

import org.junit.jupiter.api.Test;

class VehicleTrackSelectTest {

    @Test
    void vehicleAndTrackSelectCycleAndLockedOnesCannotBeTaken() throws Exception {
        RaceGame game = Phone.start();
        press(FIRE);
        waitFor("vehicle select", () -> screen() == 15);
        assertEquals(1, LapTracker.screenState, "vehicle select");
        // Vehicle 1 is locked, so FIRE keeps screen state 1.
        press(RIGHT, FIRE);
        assertEquals(1, game.carType);
        assertEquals(1, LapTracker.screenState, "THUNDER is locked");
        // Two presses of RIGHT from vehicle 1 wrap back to vehicle 0.
        press(RIGHT, RIGHT);
        assertEquals(0, game.carType, "the vehicles wrap around");
        press(RIGHT_SOFT);
        waitFor("menu 0", () -> menuShown(0));
        assertEquals("New Race", selectedRow());
        press(FIRE, FIRE);
        assertEquals(2, LapTracker.screenState, "track select");
        // LEFT from the first track wraps to index 7, which is locked, so FIRE stays on screen 15.
        press(LEFT, FIRE);
        assertEquals(7, game.trackIndex);
        assertEquals(15, screen(), "TRACK 8 is locked");
        // The first RIGHT moves from track 7 back to track 0, DOWN goes to the mode row, and the
        // second RIGHT picks night.
        press(RIGHT, DOWN, RIGHT);
        assertEquals(1, LapTracker.selectedOption, "down goes to the day/night row");
        assertEquals(1, game.lastMode, "night");
        // UP returns to the track row, so FIRE starts track 0 in night mode.
        press(UP, FIRE);
        waitFor("the race", () -> screen() == 20);
        assertEquals(0, game.selectedTrack);
        assertEquals(1, game.modeFlag);
    }
}
