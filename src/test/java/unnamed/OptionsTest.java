/*
 * Changes Sound and Volume in Options, exits the game from the root menu, and checks that both
 * settings and the records were written to their record stores and load back.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static unnamed.Phone.*;

import org.junit.jupiter.api.Test;

class OptionsTest {

    @Test
    void soundAndVolumeChangeAndTheExitAtTheRootSavesThemForTheNextStart() throws Exception {
        RaceGame game = Phone.start();
        // From New Race, down twice and fire open Options with the cursor on Sound.
        press(DOWN, DOWN, FIRE);
        assertEquals("Sound:", selectedRow());
        // Left, fire and right each flip the Sound setting, and the row's text follows it.
        press(LEFT);
        assertEquals(0, RaceGame.soundOn);
        assertEquals("Sound: off", RaceGame.mainMenu.items[11].wrapped[0][0]);
        press(FIRE);
        assertEquals(1, RaceGame.soundOn, "fire steps the choice too");
        press(RIGHT);
        assertEquals(0, RaceGame.soundOn);
        // Down moves to Volume, and each left lowers it by one.
        press(DOWN, LEFT, LEFT);
        assertEquals(2, RaceGame.volume, "volume steps down from 4");
        // The first back returns to the root; the second, at the root, stops the game.
        press(RIGHT_SOFT, RIGHT_SOFT);
        waitFor("the game to stop", () -> RaceGame.gameState == 30 && game.gameThread == null);
        byte[] options = ErrorLog.load("OpRa");
        // Byte 0 of the options record holds Sound and byte 1 holds Volume.
        assertEquals(0, options[0]);
        assertEquals(2, options[1]);
        assertNotNull(ErrorLog.load("HiRa"), "the records are saved too");
        // Sets other values in memory so that loadProgress has to restore them from the record
        // store.
        RaceGame.soundOn = 1;
        RaceGame.volume = 4;
        game.loadProgress();
        assertEquals(0, RaceGame.soundOn);
        assertEquals(2, RaceGame.volume);
    }
}
