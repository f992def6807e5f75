package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Graphics;

/**
 * LapTracker - Tracks race progress and draws the related screens:
 * - Laps done
 * - Current checkpoint
 * - Furthest lap / checkpoint
 * - Number of laps
 * - Lap time list
 * - Split time list
 * - Total time left
 * - Total race time
 * - Vehicle select, track select, race summary and unlock screens
 */

public class LapTracker {
    // Constants
    public static final byte STATE_BONUS_SELECT = 1;
    public static final byte STATE_SETTINGS_MAIN = 2;
    public static final byte STATE_TIME_SUMMARY = 4;

    // ============ Fields ============
    public RaceGame game;

    public int checkpointCount;      // Total number of checkpoints
    public int lapCount;             // Total number of laps
    public int lapsDone;             // Number of laps completed
    public int[] lapTimes;           // Array of lap times

    // Checkpoint data arrays
    public int[] checkpointX, checkpointY;        // Checkpoint X/Y coordinates
    public short[] checkpointAngle;             // Direction angle of the checkpoint
    public short[] checkpointSplit;             // Split time flag (0 = regular, >0 = split point)
    public byte[] checkpointMarker;             // Sign type at this checkpoint
    public byte[] checkpointNext;               // Next checkpoint index (main route)
    public byte[] checkpointAlt;                // Alternate next checkpoint (shortcut/branch, -1 = none)
    public byte[] checkpointFirst;              // "Previous" checkpoint (first entry)
    public byte[] checkpointSecond;             // "Previous" checkpoint (second entry, -1 = none)

    public int splitCount;           // Number of split checkpoints in track
    public int splitIndex;           // Current split index
    public int[] splitTimes;         // Times at each split point

    public static boolean hasSavedTimes;        // True if times were loaded from memory
    public int[] savedSplitTimes;      // Saved split times from memory
    public int splitDelta;          // +/- Time difference from saved run

    public int lapStartTime;         // Start time of current lap (ms)
    public int bestLapIndex;         // Lap that set a best lap record (-1 if none)

    public int currentCheckpoint;    // Last checkpoint passed
    public int furthestCheckpoint;               // Furthest progress checkpoint
    public int maxLap;                           // Maximum lap reached

    public static boolean wrongWay;                 // True if car is facing the wrong way
    public static int wrongWayTime;                 // How long the car has been facing the wrong way
    public static int shownSign;                    // Sign shown at last checkpoint (-1 = none)
    public static int timeSinceCheckpoint;          // Time since last checkpoint
    public static boolean finished;                 // True if race is complete

    public int bestTimeResult;       // -1 = no record

    public static int timeLeft;                     // Time remaining (starts at 9 minutes)
    public static int startDelay;                   // Countdown before race starts
    public static int raceTime;                     // Total race time so far
    public static int summaryTimer;                 // Timer on finish screen
    public static int lapTimeOnScreen;              // Countdown shown after a lap split

    public int unlockedVehicle;    // Vehicle unlocked after the race (-1 if none)

    public static byte screenState;                 // Current screen: 1=car select, 2=track select, 4=summary, 5=unlocked
    public static int selectedOption;               // Selected menu option

    // ============ Methods ============
    public LapTracker(RaceGame rc) {
        game = rc;
    }

    // Loads checkpoint data for a track and resets the race state
    public void loadCheckpoints(String trackName, int laps) {
        try {
            lapCount = laps;
            lapTimes = new int[lapCount];       // Create new array for laps : example: 3
            splitCount = 0;
            InputStreamReader reader = new InputStreamReader(getClass().getResourceAsStream("/" + trackName + ".txt"));
            char[] buffer = new char[2000];
            // Only the first read is used, up to 2000 chars. A track file longer than one read
            // returns is cut short.
            int length = reader.read(buffer);
            reader.close();
            String fileData = new String(buffer, 0, length);

            // Semicolon-separated map data
            String[] tokens = ErrorLog.split(fileData, ';');
            int idx = 0;

            checkpointCount = ErrorLog.parseInt(tokens[idx++]);    // Set total checkpoints for this track

            // Initialize checkpoint arrays
            checkpointX = new int[checkpointCount];
            checkpointY = new int[checkpointCount];
            checkpointAngle = new short[checkpointCount];
            checkpointMarker = new byte[checkpointCount];
            checkpointSplit = new short[checkpointCount];
            checkpointNext = new byte[checkpointCount];
            checkpointAlt = new byte[checkpointCount];
            checkpointFirst = new byte[checkpointCount];
            checkpointSecond = new byte[checkpointCount];

            // Initialize linked checkpoint data
            for (int i = 0; i < checkpointCount; i++) {
                checkpointFirst[i] = -1;
                checkpointSecond[i] = -1;
            }

            // Read checkpoint data from file
            for (int i = 0; i < checkpointCount; i++) {
                // Coordinates are scaled by 32 (shifted left by 5), so a file value of 10 becomes
                // 320.
                checkpointX[i] = (ErrorLog.parseInt(tokens[idx++]) << 5);
                checkpointY[i] = (ErrorLog.parseInt(tokens[idx++]) << 5);
                checkpointAngle[i] = (short) ErrorLog.parseInt(tokens[idx++]);
                checkpointMarker[i] = (byte) ErrorLog.parseInt(tokens[idx++]);
                checkpointSplit[i] = (short) ErrorLog.parseInt(tokens[idx++]);
                checkpointNext[i] = (byte) ErrorLog.parseInt(tokens[idx++]);
                checkpointAlt[i] = (byte) ErrorLog.parseInt(tokens[idx++]);

                if (checkpointSplit[i] > 0) {
                    splitCount++;
                }

                // Build linked checkpoint list (for position tracking)
                if (checkpointFirst[checkpointNext[i]] == -1) {
                    checkpointFirst[checkpointNext[i]] = (byte) i;
                } else {
                    checkpointSecond[checkpointNext[i]] = (byte) i;
                }

                if (checkpointAlt[i] != -1) {
                    if (checkpointFirst[checkpointAlt[i]] == -1) {
                        checkpointFirst[checkpointAlt[i]] = (byte) i;
                    } else {
                        checkpointSecond[checkpointAlt[i]] = (byte) i;
                    }
                }
            }

            // Verify all checkpoints have "previous" checkpoints
            for (int i = 0; i < checkpointCount; i++) {
                if (checkpointFirst[i] == -1) {
                    System.out.println("Poprzedni checkpoint error");
                }
            }

            // The extra slot allows for the split at checkpoint 0 being recorded when the race
            // starts.
            splitTimes = new int[(laps * splitCount) + 1];
            lapsDone = 0;
            currentCheckpoint = 0;
            splitIndex = 0;
            maxLap = 0;
            furthestCheckpoint = 0;
            // The countdown runs down by frame delta. Race time and timeLeft only start once it
            // reaches 0 or below.
            startDelay = 2990; // 3 seconds countdown
            raceTime = 0;
            lapStartTime = 0;
            timeLeft = 540000; //9min
            bestLapIndex = -1;
            lapTimeOnScreen = 0;
            wrongWay = false;
            finished = false;
            shownSign = -1;

            loadLapTimes();
        } catch (Exception e) {
            ErrorLog.report(e, "Checkpoint file " + trackName);
        }
    }

    // Advances race timers and checkpoint progress by one frame
    public void update(
        int carX,         // Car X position
        int carZ,         // Car Z position (depth)
        int carAngle,     // Car direction angle
        int carState,     // Car state: 1 (off the road) = no checkpoint updates
        int deltaTime    // Frame delta time in ms
    ) {
        if (finished) {
            summaryTimer += deltaTime;
            if (summaryTimer >= 3000) {
                // After the finish, the summary screen appears 3000 ms later.
                finishRace(true);
            }
            return;
        }

        // Countdown at start of race
        if (startDelay > 0) {
            startDelay -= deltaTime;
        } else {
            // Race time stops growing once timeLeft goes negative. timeLeft itself keeps falling.
            if (timeLeft >= 0) {
                raceTime += deltaTime;
            }
            timeSinceCheckpoint += deltaTime;
            timeLeft -= deltaTime;
        }

        // Lap time display countdown
        if (lapTimeOnScreen > 0) {
            lapTimeOnScreen -= deltaTime;
        }

        // If time ran out or tracking is disabled, don't track checkpoints
        if (timeLeft < 0 || carState == 1) {
            return;
        }

        int nextCheckpoint = -1;

        // ========== Forward Progress (on correct path) ==========
        if (isOnPath(currentCheckpoint, carX, carZ)) {
            // Check which next checkpoint we're closer to
            byte next1 = checkpointNext[currentCheckpoint];
            byte next2 = checkpointAlt[currentCheckpoint];

            int dx1 = checkpointX[next1] - carX;
            int dy1 = checkpointY[next1] - carZ;
            int distance1 = dx1 * dx1 + dy1 * dy1;

            int distance2;
            nextCheckpoint = next1;

            // Check alternate path if exists
            if (next2 >= 0) {
                int dx2 = checkpointX[next2] - carX;
                int dy2 = checkpointY[next2] - carZ;
                distance2 = dx2 * dx2 + dy2 * dy2;

                if (distance2 < distance1) {
                    nextCheckpoint = next2;
                    distance1 = distance2;
                }
            }

            // Advance to next checkpoint if passed and close enough
            if (isOnPath(nextCheckpoint, carX, carZ) && distance1 < 65536) {
                currentCheckpoint = nextCheckpoint;

                // Show this checkpoint's sign
                if (carState == 0) {
                    shownSign = checkpointMarker[currentCheckpoint];
                    timeSinceCheckpoint = 0;
                }

                // Lap completed (returned to start)
                if (currentCheckpoint == 0) {
                    if (lapsDone == maxLap) {
                        // Runs only on the first pass of each lap, so driving back over the line
                        // and across it again does not re-record or overwrite the lap time.
                        lapTimes[lapsDone] = raceTime - lapStartTime;
                        bestTimeResult = game.highscores.updateRecord(game.selectedTrack, game.carIndex, lapTimes[lapsDone], true);
                        if (bestTimeResult != -1) {
                            bestLapIndex = lapsDone;
                        }
                        lapStartTime = raceTime;
                    }
                    lapsDone++;
                }

                // Track first completion of each checkpoint (for split times)
                if (lapsDone > maxLap || (lapsDone == maxLap && currentCheckpoint > furthestCheckpoint)) {
                    maxLap = lapsDone;
                    furthestCheckpoint = currentCheckpoint;

                    // Record split time if this is a split checkpoint
                    if (checkpointSplit[currentCheckpoint] > 0) {
                        if (currentCheckpoint == 0) {
                            lapTimeOnScreen = 3200;
                            shownSign = 20;
                        }

                        // splitTimes has laps * splitCount + 1 slots. With 3 laps and 4 split
                        // points that is 13 slots, so splitIndex stays in range when each split is
                        // recorded once.
                        splitTimes[splitIndex] = raceTime;
                        if (hasSavedTimes) {
                            // The positive or negative gap to the saved run at the same split
                            // index. savedSplitTimes is set only when hasSavedTimes is true.
                            splitDelta = raceTime - savedSplitTimes[splitIndex];
                        }
                        splitIndex++;
                    }
                }

                // Check for race finish
                if (lapsDone == lapCount) {
                    finish();
                    return;
                }
            }
        }
        // ========== Backward/Wrong Direction Check ==========
        else {
            // Check if we're going backwards or wrong way
            byte prev1 = checkpointFirst[currentCheckpoint];
            byte prev2 = checkpointSecond[currentCheckpoint];

            int dx1 = checkpointX[prev1] - carX;
            int dy1 = checkpointY[prev1] - carZ;
            int distance1 = dx1 * dx1 + dy1 * dy1;

            nextCheckpoint = prev1;

            int distance2;
            // Check alternate previous checkpoint
            if (prev2 >= 0) {
                int dx2 = checkpointX[prev2] - carX;
                int dy2 = checkpointY[prev2] - carZ;
                distance2 = dx2 * dx2 + dy2 * dy2;

                if (distance2 < distance1) {
                    nextCheckpoint = prev2;
                    distance1 = distance2;
                }
            }

            // Go back if close enough and not on correct path
            if (!isOnPath(nextCheckpoint, carX, carZ) && distance1 < 65536) {
                if (currentCheckpoint == 0) {
                    // Reversing back over the start/finish line takes back one lap. This keeps
                    // lapsDone in step, so the next forward crossing counts the lap again.
                    lapsDone--;
                }
                currentCheckpoint = nextCheckpoint;
            }
        }

        // ========== Wrong-Way Detection ==========
        wrongWay = false;
        int angleDiff = carAngle - checkpointAngle[currentCheckpoint];
        // This brings the difference into 0..359, assuming both angles are in 0..359.
        if (angleDiff < 0) {
            angleDiff += 360;
        }

        // The car faces more than 90 degrees off the checkpoint direction. It is then tested
        // against the next checkpoints before being flagged wrong-way.
        if (angleDiff > 90 && angleDiff < 270) {
            // Check angle difference to next checkpoint
            byte nextCp = checkpointNext[currentCheckpoint];
            int relAngle = MathTables.atan2Degrees(checkpointX[nextCp] - carX, checkpointY[nextCp] - carZ) - carAngle;
            if (relAngle < 0) relAngle += 360;

            // The car counts as wrong-way only when both the main and the alternate next
            // checkpoint lie more than 105 degrees off its heading.
            if (relAngle > 105 && relAngle < 255) {
                // Also check alternate route if exists
                byte altCp = checkpointAlt[currentCheckpoint];
                if (altCp >= 0) {
                    relAngle = MathTables.atan2Degrees(checkpointX[altCp] - carX, checkpointY[altCp] - carZ) - carAngle;
                    if (relAngle < 0) relAngle += 360;
                }

                if (relAngle > 105 && relAngle < 255) {
                    wrongWay = true;
                    wrongWayTime += deltaTime;
                }
            }
        }

        if (!wrongWay) {
            wrongWayTime = 0;
        }
    }

    // Check if car is on correct side of checkpoint plane
    public boolean isOnPath(int checkpoint, int posX, int posZ) {
        boolean isOnTrack;
        int dx, dy, angle;

        // Exactly at checkpoint? That's fine.
        if (posX == checkpointX[checkpoint] && posZ == checkpointY[checkpoint]) {
            isOnTrack = true;
        } else {

            // Calculate angle from checkpoint to position
            dx = posX - checkpointX[checkpoint];
            dy = posZ - checkpointY[checkpoint];
            // The difference can range over -359..359, so values beyond ±270 wrap back into the
            // forward half-plane.
            angle = MathTables.atan2Degrees(dx, dy) - checkpointAngle[checkpoint];

            // Within 90 degrees of the checkpoint direction is on path
            if (angle < -270) {
                isOnTrack = true;
            } else if (angle > 270) {
                isOnTrack = true;
            } else if (angle <= -90 || angle >= 90) {
                isOnTrack = false;
            } else {
                isOnTrack = true;
            }
        }

        return isOnTrack;
    }

    // ============ Save/Load Methods ============

    // Save current game state
    public void saveState(DataOutputStream out) throws Exception {
        out.writeInt(timeLeft);
        out.writeInt(startDelay);
        out.writeInt(raceTime);
        out.writeInt(summaryTimer);
        // Checkpoint indices, laps and the flash timer are written as single bytes. This state
        // must be read back in exactly the same order by loadState.
        out.writeByte(currentCheckpoint);
        out.writeByte(lapsDone);
        out.writeByte(furthestCheckpoint);
        out.writeByte(maxLap);
        out.writeByte(splitIndex);
        out.writeInt(splitDelta);
        out.writeInt(lapStartTime);
        out.writeByte(bestLapIndex);
        out.writeByte(shownSign);
        out.writeInt(timeSinceCheckpoint);
        out.writeBoolean(finished);

        // The lapTimes and splitTimes lengths are not stored. loadState needs the same track and
        // lap count loaded first.
        for (int i = 0; i < lapCount; i++) {
            out.writeInt(lapTimes[i]);
        }
        for (int i = 0; i < splitTimes.length; i++) {
            out.writeInt(splitTimes[i]);
        }
    }

    // Load saved game state
    public void loadState(DataInputStream in) throws Exception {
        timeLeft = in.readInt();
        startDelay = in.readInt();
        raceTime = in.readInt();
        summaryTimer = in.readInt();
        currentCheckpoint = in.readByte();
        lapsDone = in.readByte();
        furthestCheckpoint = in.readByte();
        maxLap = in.readByte();
        splitIndex = in.readByte();
        splitDelta = in.readInt();
        lapStartTime = in.readInt();
        bestLapIndex = in.readByte();
        shownSign = in.readByte();
        timeSinceCheckpoint = in.readInt();
        finished = in.readBoolean();

        for (int i = 0; i < lapCount; i++) {
            lapTimes[i] = in.readInt();
        }
        for (int i = 0; i < splitTimes.length; i++) {
            splitTimes[i] = in.readInt();
        }
    }

    // Save lap times to memory
    public void saveLapTimes() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);

            // The count is a single byte, so more than 127 splits would be read back as a negative
            // number.
            out.writeByte(splitTimes.length);
            for (int i = 0; i < splitTimes.length; i++) {
                out.writeInt(splitTimes[i]);
            }

            ErrorLog.save("Time_" + game.selectedTrack + "_" + game.carIndex, baos.toByteArray());
            out.close();
        } catch (Exception e) {
            System.out.println("Save Time Error " + game.selectedTrack + " " + game.carIndex);
        }
    }

    // Load lap times from memory
    public void loadLapTimes() {
        // Saved splits are used only when a best time exists and the stored count matches the
        // current splitTimes length, so the indices line up.
        hasSavedTimes = false;

        int bestTime = game.highscores.getRecord(game.selectedTrack, game.carIndex, false);
        if (bestTime <= 0) {
            return;
        }

        byte[] data = ErrorLog.load("Time_" + game.selectedTrack + "_" + game.carIndex);
        if (data == null || data.length == 0) {
            return;
        }

        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            byte count = in.readByte();

            if (count == splitTimes.length) {
                savedSplitTimes = new int[count];
                for (int i = 0; i < count; i++) {
                    savedSplitTimes[i] = in.readInt();
                }
                hasSavedTimes = true;
            }
        } catch (Exception e) {
            System.out.println("LOAD TIMES - ERROR");
            savedSplitTimes = null;
        }
    }

    // ============ Race Finish Methods ============

    // Called when all laps are complete
    public void finish() {
        finished = true;
        summaryTimer = 0;
    }

    // Records the results and switches to the race summary screen
    public void finishRace(boolean success) {
        // The results are recorded and shown here, and the save takes effect only on success with
        // a new record.
        game.progress = 0; // Reset progress

        // Record best time
        bestTimeResult = game.highscores.updateRecord(game.selectedTrack, game.carIndex, raceTime, false);
        // Split times are saved only for a completed race that set a record, so later comparisons
        // are against the record run.
        if (success && bestTimeResult != -1) {
            saveLapTimes();
        }
        game.highscores.save();

        // Unlock and select the next track
        if (game.selectedTrack < game.trackCount - 1) {
            if (game.trackDone[game.selectedTrack + 1] == 0) {
                game.trackDone[game.selectedTrack + 1] = 1;
            }
            game.trackIndex = game.selectedTrack + 1;
        }

        // Check for bonus vehicle unlock
        unlockedVehicle = -1;
        if (game.selectedTrack == 1 && game.bonusDone[1] == 0) {
            game.bonusDone[1] = 1;
            game.carType = 1;
            unlockedVehicle = 1;
        }
        if (game.selectedTrack == 3 && game.bonusDone[2] == 0) {
            game.bonusDone[2] = 1;
            game.carType = 2;
            unlockedVehicle = 2;
        }

        screenState = 4;
        summaryTimer = 0;
        game.setScreen(15);
    }

    // Compute total race time
    public void computeTotalTime() {
        // This is used when the race is abandoned. Each missing lap counts as 3 minutes, so 3 laps
        // with one complete lap of 60000 total 420000.
        raceTime = 0;
        for (int i = 0; i < lapCount; i++) {
            if (lapTimes[i] <= 0) {
                lapTimes[i] = 180000; // 3 minutes for incomplete laps
            }
            raceTime += lapTimes[i];
        }
        finishRace(false);
    }

    // ============ Input Handling ============
    public void handleInput() {
        int key = game.getLastKey();

        // Update summary timer
        if (screenState == STATE_TIME_SUMMARY) {
            summaryTimer += game.frameDelay;
        }

        if (game.keyCleared || key == 0) {
            return;
        }

        // ========== Time Summary Screen ==========
        if (screenState == STATE_TIME_SUMMARY) {
            if (key == -6 || key == -5) { // Fire/OK
                // A pending unlock shows the unlock screen first. Otherwise the game goes straight
                // to the next track.
                if (unlockedVehicle >= 0 && unlockedVehicle < 3) {
                    screenState = 5; // Show unlock screen
                    game.clearInput();
                    game.setInputLock(250);
                } else {
                    game.setInputLock(250);
                    game.nextTrack();
                }
            }
            if (key == -7) { // Restart
                game.startRace(game.selectedTrack, game.carIndex, game.modeFlag);
            }
            return;
        }

        // ========== Unlock Screen ==========
        if (screenState == 5) {
            if (key == -6 || key == -5) { // Fire/OK
                game.setInputLock(250);
                game.nextTrack();
            }
            return;
        }

        // ========== Menu Screens ==========
        if (screenState != STATE_SETTINGS_MAIN && screenState != STATE_BONUS_SELECT) {
            return;
        }

        game.clearInput();

        // ========== Bonus/Car Selection ==========
        if (screenState == STATE_BONUS_SELECT) {
            if ((key == -6 || key == -5) && game.bonusDone[game.carType] != 0) {
                screenState = STATE_SETTINGS_MAIN; // Go to track settings
                selectedOption = 0;
            }
            if (key == -7) { // Back
                game.openMenu(0, 1, true);
            }
        }

        // ========== Track Settings ==========
        else if (screenState == STATE_SETTINGS_MAIN) {
            if ((key == -6 || key == -5) && game.trackDone[game.trackIndex] != 0) {
                game.restartRace(); // Start race
            }
            if (key == -7) { // Back to car select
                screenState = STATE_BONUS_SELECT;
            }
            if ((key == -1 || key == -2) && game.trackDone[game.trackIndex] != 0) {
                // This toggles between option 0 (track) and option 1 (mode).
                selectedOption = (selectedOption + 1) & 1;
            }
        }

        // Navigation (Left/Right)
        if (key == -4 || key == -3) {
            int direction = (key == -3) ? -1 : 1;

            if (screenState == STATE_SETTINGS_MAIN) {
                if (selectedOption == 0) { // Track selection
                    // The Java remainder can be negative, so it is wrapped. For example, (0 - 1) %
                    // 4 = -1, which becomes 3.
                    game.trackIndex = (game.trackIndex + direction) % game.trackCount;
                    if (game.trackIndex < 0) {
                        game.trackIndex += game.trackCount;
                    }
                }
                if (selectedOption == 1) { // Mode selection (Day/Night)
                    game.lastMode = (game.lastMode + 1) & 1;
                }
            }
            if (screenState == STATE_BONUS_SELECT) { // Car selection
                game.carType = (game.carType + direction) % 3;
                if (game.carType < 0) {
                    game.carType += 3;
                }
            }
        }
    }

    // ============ Rendering ============
    public void paint(Graphics g) {
        // Set clipping to full screen
        g.setClip(0, 0, game.screenWidth, game.screenHeight);
        g.setColor(0xFFFFFF);

        ImageAssets.drawBackground(g);

        switch (screenState) {
            // ----------------------------------------
            // CAR SELECTION SCREEN
            // ----------------------------------------
            case STATE_BONUS_SELECT -> {
                g.drawString("SELECT VEHICLE", game.centerX, 4, 17);

                // Navigation arrows
                g.drawImage(ImageAssets.leftImage, 16, UiStyle.rowY[0], 17);
                g.drawImage(ImageAssets.rightImage, 160, UiStyle.rowY[0], 17);

                // Vehicle name
                g.setColor(0x222233);
                g.drawString(VehicleNames.names[game.carType], game.centerX, UiStyle.rowY[0], 17);

                // Draw car image or locked icon
                g.drawImage(ImageAssets.carImages[game.carType], game.centerX, 130, 3);
                if (game.bonusDone[game.carType] != 0) {
                    game.mainMenu.drawSoftKeys(g, 3, 1); // Select button
                } else {
                    g.drawImage(ImageAssets.lockedImage, game.centerX, 130, 3);
                    game.mainMenu.drawSoftKeys(g, -1, 1); // No button
                }
            }

            // ----------------------------------------
            // TRACK SETTINGS SCREEN
            // ----------------------------------------
            case STATE_SETTINGS_MAIN -> {
                g.drawString("SELECT TRACK", game.centerX, 4, 17);

                // Navigation arrows (highlighted for current option)
                g.drawImage(ImageAssets.leftImage, 16, UiStyle.rowY[selectedOption], 17);
                g.drawImage(ImageAssets.rightImage, 160, UiStyle.rowY[selectedOption], 17);

                // Track name
                g.setColor(0x222233);
                g.drawString(game.trackTitles[game.trackIndex], game.centerX, UiStyle.rowY[0], 17);

                // Day/Night option (greyed if locked)
                if (game.trackDone[game.trackIndex] == 0) {
                    g.setColor(0x334444);
                }
                String modeStr = (game.lastMode == 0) ? "TIME: DAY" : "TIME: NIGHT";
                g.drawString(modeStr, game.centerX, UiStyle.rowY[1], 17);

                // Best times
                g.drawString("BEST TIME:", game.centerX, UiStyle.rowY[2], 17);
                ImageAssets.drawTime(g, game.highscores.getRecord(game.trackIndex, game.carType, false), -2, game.centerX, UiStyle.rowY[3], 17);

                g.drawString("BEST LAP:", game.centerX, UiStyle.rowY[4], 17);
                ImageAssets.drawTime(g, game.highscores.getRecord(game.trackIndex, game.carType, true), -2, game.centerX, UiStyle.rowY[5], 17);

                // Start button or locked
                if (game.trackDone[game.trackIndex] != 0) {
                    game.mainMenu.drawSoftKeys(g, 3, 1); // Start button
                } else {
                    g.drawImage(ImageAssets.lockedImage, game.centerX, 130, 3);
                    game.mainMenu.drawSoftKeys(g, -1, 1); // Locked
                }
            }

            // ----------------------------------------
            // TIME SUMMARY SCREEN
            // ----------------------------------------
            case STATE_TIME_SUMMARY -> {
                g.drawString("RACE SUMMARY", game.centerX, 4, 17);

                // Track name
                g.setColor(0x222233);
                g.drawString(game.trackTitles[game.selectedTrack], game.centerX, UiStyle.summaryRowY[0], 17);

                // Total race time
                ImageAssets.drawTime(g, raceTime, 0, game.centerX, UiStyle.summaryRowY[1], 17);

                // Best split comparison (if had saved times)
                if (hasSavedTimes) {
                    ImageAssets.drawTime(g, splitDelta, 1, game.centerX, UiStyle.summaryRowY[2], 17);
                }

                // Lap times
                for (int i = 0; i < lapCount; i++) {
                    g.drawString("Lap " + (i + 1) + ":", UiStyle.lapColumnsX[0], UiStyle.summaryRowY[3 + i], 20);
                    ImageAssets.drawTime(g, lapTimes[i], -2, UiStyle.lapColumnsX[1], UiStyle.summaryRowY[3 + i], 24);
                }

                // Record badge text (alternates: BEST TIME / BEST LAP)
                g.setColor(0xFFEE99);
                if (bestLapIndex >= 0 || bestTimeResult >= 0) {
                    // This is a 3000 ms cycle: the first badge shows for 0–750 ms, nothing shows
                    // for 750–1500 ms, the second badge shows for 1500–2250 ms, and nothing shows
                    // after that. With only one record, both slots show the same badge.
                    int blinkTimer = summaryTimer % 3000;
                    String bestStr = "";

                    // 0-750ms: Show first badge
                    if (blinkTimer < 750) {
                        bestStr = (bestTimeResult >= 0) ? "BEST TIME" : "BEST LAP";
                    }

                    // 1500-2250ms: Show second badge
                    if (blinkTimer >= 1500 && blinkTimer < 2250) {
                        bestStr = (bestLapIndex >= 0) ? "BEST LAP" : "BEST TIME";
                    }

                    g.drawString(bestStr, game.centerX, UiStyle.summaryRowY[6], 17);
                }

                // Buttons: OK | Restart
                game.mainMenu.drawSoftKeys(g, 0, 6);
            }

            // ----------------------------------------
            // UNLOCK NOTIFICATION SCREEN
            // ----------------------------------------
            case 5 -> {
                g.drawString("UNLOCKED", game.centerX, 4, 17);
                // unlockedVehicle is used as a car image index. This screen is reached only when it
                // is 0..2.
                g.drawImage(ImageAssets.carImages[unlockedVehicle], game.centerX, 130, 3);
                game.mainMenu.drawSoftKeys(g, 0, -1); // OK button only
            }
        }
    }
}
