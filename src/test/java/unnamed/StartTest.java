/*
 * Checks that a plain start ends on the root menu titled "3D RALLY" with New Race selected.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void startsThroughSplashAndCoverToTheRootMenuWithNewRaceSelected() throws Exception {
        Phone.start();
        MainMenu menu = RaceGame.mainMenu;
        assertEquals("3D RALLY", menu.items[0].text);
        // Identity, not equality: the visible indexes must be the root item's own options array.
        assertSame(menu.items[0].options.values, menu.visibleIndexes, "the root menu is shown");
        assertEquals("New Race", Phone.selectedRow());
    }
}
