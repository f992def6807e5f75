/*
 * Checks the two cheat codes typed during a race: one unlocks every track and both bonus vehicles,
 * the other abandons the race.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static unnamed.Phone.*;

import org.junit.jupiter.api.Test;

class CodesTest {

    @Test
    void star456StarUnlocksEverythingAndStar123StarEndsTheRaceAsAbandoned() throws Exception {
        RaceGame game = Phone.start();
        Phone.startRace();
        press(STAR, '4', '5', '6', STAR);
        for (int track = 0; track < game.trackCount; track++) {
            assertEquals(1, game.trackDone[track]);
        }
        assertEquals(1, game.bonusDone[1]);
        assertEquals(1, game.bonusDone[2]);
        press(DOWN, STAR, '1', '2', '3', STAR);
        // The abandoned race ends in the summary without a single lap done.
        waitFor("the race summary", () -> screen() == 15 && LapTracker.screenState == 4);
        // No lap was driven, so all three laps count as missing.
        assertEquals(3 * 180000, LapTracker.raceTime, "each missing lap counts 3 minutes");
    }
}
