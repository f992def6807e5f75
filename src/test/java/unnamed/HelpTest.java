/*
 * Walks the Help pages and About from the root menu, checking that the last wrapped line of each
 * text is there and that About scrolls.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Phone.*;

import org.junit.jupiter.api.Test;

class HelpTest {

    /**
     * Returns the last line of the item's first wrapped text, which shows whether the whole text
     * was wrapped in.
     */
    private static String lastLine(int item) {
        String[] lines = RaceGame.mainMenu.items[item].wrapped[0];
        return lines[lines.length - 1];
    }

    @Test
    void aimControlsAndAboutShowTheirWholeTextAndAboutScrolls() throws Exception {
        Phone.start();
        // Down three times reaches Help; fire opens it and fire again opens Aim.
        press(DOWN, DOWN, DOWN, FIRE, FIRE);
        waitFor("Help > Aim", () -> menuShown(20));
        assertTrue(lastLine(21).endsWith("obstacles."), lastLine(21));
        press(RIGHT_SOFT, DOWN, FIRE);
        waitFor("Help > Controls", () -> menuShown(22));
        assertEquals("# - Pause / Resume", lastLine(23));
        // Two backs return to the root with Help selected; down moves to About.
        press(RIGHT_SOFT, RIGHT_SOFT, DOWN, FIRE);
        waitFor("About", () -> menuShown(6));
        assertEquals("Paul 'Tunesmith' Doe", lastLine(29));
        MainMenu menu = RaceGame.mainMenu;
        press(DOWN);
        assertTrue(menu.cursorOffset > 0, "down scrolls the text");
        // Four ups after one down check that the scroll stops at the top.
        press(UP, UP, UP, UP);
        assertEquals(0, menu.cursorOffset, "up scrolls back to the top");
    }
}
