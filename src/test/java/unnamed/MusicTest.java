/*
 * Follows the music player through a race: it plays during the race, stops on pause, on the map
 * and on the menu, and stays silent once Sound is switched off in Options.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static unnamed.Phone.*;

import javax.microedition.media.Player;

import org.junit.jupiter.api.Test;

class MusicTest {

    @Test
    void theMusicPlaysInTheRaceStopsOnPauseMapAndMenuAndNotWithSoundOff() throws Exception {
        RaceGame game = Phone.start();
        // Keeps the player object from before the race, so every later check looks at the same
        // player.
        Player player = game.music.player;
        Phone.startRace();
        assertEquals(Player.STARTED, player.getState());
        press(HASH);
        assertNotEquals(Player.STARTED, player.getState(), "pause stops it");
        // Pausing also leaves the music player's play state at -1.
        assertEquals(-1, MusicPlayer.playState);
        press(HASH);
        waitFor("the music with the race", () -> player.getState() == Player.STARTED);
        press(LEFT_SOFT);
        waitFor("the map to stop it", () -> screen() == 101 && player.getState() != Player.STARTED);
        press(FIRE);
        waitFor("the music with the race", () -> player.getState() == Player.STARTED);
        press(RIGHT_SOFT);
        waitFor("the menu to stop it", () -> menuShown(0) && player.getState() != Player.STARTED);
        // From Continue, down three times reaches Options; fire opens it on Sound, left turns it
        // off, back returns to Options, and up three times reaches Continue.
        press(DOWN, DOWN, DOWN, FIRE, LEFT, RIGHT_SOFT, UP, UP, UP);
        assertEquals(0, RaceGame.soundOn);
        assertEquals("Continue", selectedRow());
        press(FIRE);
        waitFor("the race", () -> screen() == 20);
        // Gives the music time to start if it were going to.
        Thread.sleep(300);
        assertNotEquals(Player.STARTED, player.getState(), "with Sound off it stays silent");
    }
}
