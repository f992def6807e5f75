/*
 * Drives three full laps of the second track by placing the car on each checkpoint. It then checks
 * the summary, the records kept in memory and in the record store, the unlocks, and the way on to
 * the next race.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FinishTest {

    @Test
    void threeLapsOfTrack2EndInTheSummaryStoreTheRecordsUnlockTrack3AndShowThunderUnlocked() throws Exception {
        RaceGame game = Phone.start();
        // Unlocks the second track so that it can be picked.
        game.trackDone[1] = 1;
        // Moves the track choice to the second track before startRace confirms it.
        Phone.press(Phone.FIRE, Phone.FIRE, Phone.RIGHT);
        Phone.startRace();
        assertEquals(1, game.selectedTrack);
        LapTracker laps = RaceGame.raceState;
        for (int lap = 0; lap < 3; lap++) {
            // Example with 4 checkpoints: k runs 1 to 4 and k % 4 gives 1, 2, 3, 0, so each lap
            // ends back on the start checkpoint.
            for (int k = 1; k <= laps.checkpointCount; k++) {
                Phone.driveTo(k % laps.checkpointCount);
            }
        }
        Phone.waitFor("the race summary", () -> Phone.screen() == 15 && LapTracker.screenState == 4);
        assertEquals(3, laps.lapsDone);
        assertTrue(laps.lapTimes[2] > 0);
        assertEquals(LapTracker.raceTime, game.highscores.getRecord(1, 0, false));
        // A new Highscores reads back from the record store, which proves the times were saved and
        // not only held in memory.
        Highscores stored = new Highscores(game);
        assertEquals(LapTracker.raceTime, stored.getRecord(1, 0, false), "best time kept in the record store");
        assertTrue(stored.getRecord(1, 0, true) > 0, "best lap kept in the record store");
        assertEquals(1, game.trackDone[2], "the next track is unlocked");
        assertEquals(1, game.bonusDone[1], "finishing track 2 unlocks THUNDER");
        Phone.press(Phone.FIRE);
        // Fire leaves the summary for the unlock screen, and fire again goes on to vehicle select.
        Phone.waitFor("the unlock screen", () -> LapTracker.screenState == 5);
        Phone.press(Phone.FIRE);
        Phone.waitFor("vehicle select", () -> LapTracker.screenState == 1);
        assertEquals(1, game.carType, "with THUNDER");
        assertEquals(2, game.trackIndex, "and the next track");
    }
}
