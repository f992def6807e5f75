/*
 * Checks the Hi Scores screen: the top row cycles the vehicle, the second row cycles the track,
 * both wrap at the ends, and back returns to the menu.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static unnamed.Phone.*;

import org.junit.jupiter.api.Test;

class HiScoresTest {

    @Test
    void upDownPickTheRowLeftRightCycleVehicleAndTrackRightSoftReturnsToHiScores() throws Exception {
        RaceGame game = Phone.start();
        Highscores scores = game.highscores;
        press(DOWN, FIRE);
        waitFor("Hi Scores", () -> screen() == 12);
        // Left from the first of three vehicles wraps to the last one.
        press(LEFT);
        assertEquals(2, scores.nameIndex, "the vehicle wraps from MONSTER to SPEEDER");
        press(RIGHT);
        assertEquals(0, scores.nameIndex);
        // Down moves to the track row, and left from the first of eight tracks wraps to the last
        // one.
        press(DOWN, LEFT);
        assertEquals(1, scores.cursorRow);
        assertEquals(7, scores.trackIndex, "the track wraps from TRACK 1 to TRACK 8");
        // Right twice goes from 7 through 0 to 1.
        press(RIGHT, RIGHT);
        assertEquals(1, scores.trackIndex);
        press(UP, RIGHT);
        assertEquals(1, scores.nameIndex);
        press(RIGHT_SOFT);
        waitFor("menu 0", () -> menuShown(0));
        // The root menu keeps its cursor on the row it was opened from.
        assertEquals("Hi Scores", selectedRow());
    }
}
