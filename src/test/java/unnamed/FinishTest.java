package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FinishTest {

    @Test
    void threeLapsThroughTheCheckpointsEndInTheSummaryWithTheRecordsStoredAndTrack2Unlocked() throws Exception {
        RaceGame game = Phone.start();
        Phone.startRace();
        LapTracker laps = RaceGame.raceState;
        for (int lap = 0; lap < 3; lap++) {
            for (int k = 1; k <= laps.checkpointCount; k++) {
                Phone.driveTo(k % laps.checkpointCount);
            }
        }
        Phone.waitFor("the race summary", () -> Phone.screen() == 15 && LapTracker.screenState == 4);
        assertEquals(3, laps.lapsDone);
        assertTrue(laps.lapTimes[2] > 0);
        assertEquals(LapTracker.raceTime, game.highscores.getRecord(0, 0, false));
        Highscores stored = new Highscores(game);
        assertEquals(LapTracker.raceTime, stored.getRecord(0, 0, false), "best time kept in the record store");
        assertTrue(stored.getRecord(0, 0, true) > 0, "best lap kept in the record store");
        assertEquals(1, game.trackDone[1], "the next track is unlocked");
    }
}
