/*
 * Checks cursor movement on the root menu with no race in progress, so Continue is skipped, and
 * checks which keys open and close submenus.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static unnamed.Phone.*;

import org.junit.jupiter.api.Test;

class MainMenuTest {

    @Test
    void arrowsWrapAroundPastTheDisabledContinueFireAndLeftSoftOpenRightSoftGoesBack() throws Exception {
        Phone.start();
        // The cursor starts on New Race.
        press(UP);
        assertEquals("About", selectedRow(), "up from New Race wraps to the last row, past Continue");
        press(DOWN);
        assertEquals("New Race", selectedRow(), "down from the last row wraps past Continue");
        // From New Race, down twice passes Hi Scores and lands on Options.
        press(DOWN, DOWN);
        assertEquals("Options", selectedRow());
        press(FIRE);
        waitFor("fire opens Options", () -> menuShown(4));
        press(RIGHT_SOFT);
        waitFor("the right soft key goes back", () -> menuShown(0));
        // Going back leaves the cursor on the row that was opened.
        assertEquals("Options", selectedRow());
        // Down moves to Help, and the left soft key opens it just as fire does.
        press(DOWN, LEFT_SOFT);
        waitFor("the left soft key opens Help", () -> menuShown(5));
    }
}
