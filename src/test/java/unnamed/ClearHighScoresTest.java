/*
 * Checks that the clear-records question in Options defaults to No and keeps a record, that Yes
 * erases it, and that both answers return to Options.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static unnamed.Phone.*;

import org.junit.jupiter.api.Test;

class ClearHighScoresTest {

    @Test
    void clearHighScoresAsksNoKeepsYesClearsAndBothReturnToOptions() throws Exception {
        RaceGame game = Phone.start();
        // Seeds a record so that clearing it can be seen.
        game.highscores.updateRecord(0, 0, 65000, false);
        // Down twice and fire open Options, then down twice and fire open the question.
        press(DOWN, DOWN, FIRE, DOWN, DOWN, FIRE);
        waitFor("menu 13", () -> menuShown(13));
        assertEquals("No", selectedRow());
        press(FIRE);
        waitFor("menu 4", () -> menuShown(4));
        assertEquals(65000, game.highscores.getRecord(0, 0, false));
        // Fire opens the question again and down moves the cursor to Yes.
        press(FIRE, DOWN);
        assertEquals("Yes", selectedRow());
        press(FIRE);
        waitFor("menu 4", () -> menuShown(4));
        assertEquals(0, game.highscores.getRecord(0, 0, false));
    }
}
