/*
 * Drives part of a night race, exits the game with two right-soft presses, then starts it again
 * and checks that Continue brings back the same race. The second start must restore the track,
 * car, night mode, lap, checkpoint and x position, and the race time must carry on from its saved
 * value.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Phone.*;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

import root.MyMidlet;

class SaveRestoreTest {

    @Test
    void exitingDuringARaceSavesItAndAfterARestartContinueLoadsIt() throws Exception {
        // Each run gets a fresh temporary home directory, so this run does not share it with other
        // runs.
        System.setProperty("user.home", Files.createTempDirectory("rally").toString());
        RaceGame game = Phone.start("file");
        press(FIRE, FIRE, DOWN, RIGHT, UP, FIRE);
        waitFor("the night race", () -> screen() == 20 && LapTracker.startDelay <= 0);
        // k % 12 visits checkpoints 1 to 11, then 0, 1 and 2, so one lap is done and checkpoint 2
        // is current, which the restored race must match.
        for (int k = 1; k <= 14; k++) {
            driveTo(k % 12);
        }
        int time = LapTracker.raceTime;
        int x = RaceGame.car.posX;
        press(RIGHT_SOFT, RIGHT_SOFT);
        // The exit counts as finished only once the game thread is cleared and MyMidlet is no
        // longer the current MIDlet.
        waitFor("the game to exit", () -> game.gameThread == null && !(MIDletBridge.getCurrentMIDlet() instanceof MyMidlet));

        RaceGame again = Phone.start("file");
        assertEquals("Continue", selectedRow());
        press(FIRE);
        waitFor("the saved race", () -> screen() == 20 && RaceGame.raceState.lapsDone == 1);
        assertEquals(0, again.selectedTrack);
        assertEquals(0, again.carIndex);
        assertEquals(1, again.modeFlag, "night");
        assertEquals(2, RaceGame.raceState.currentCheckpoint);
        assertEquals(x, RaceGame.car.posX);
        // The restored time may not go below the saved value and must stay within 1000 of it.
        assertTrue(LapTracker.raceTime >= time && LapTracker.raceTime < time + 1000, "the race time goes on");
    }
}
