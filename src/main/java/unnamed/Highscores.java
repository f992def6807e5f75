/*
 * Keeps the best race time and best lap time for each track and vehicle slot, stores them as one
 * record store entry, and drives the high score screen. Both int arrays are indexed by track *
 * slotCount + vehicle. load fills them when the object is built, updateRecord changes them only in
 * memory, and save must be called to write them back. select sets the shown vehicle and track and
 * switches the game to screen 12; drawHiScores then renders that selection and handleKey changes
 * it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public class Highscores {
  public RaceGame game;
  public int slotCount;
  public int trackCount;
  /**
   * Holds the best lap for each slot; a value of 0 or less means there is no record yet.
   */
  public int[] bestLaps;
  public int[] bestTimes;
  /**
   * nameIndex picks the vehicle slot and trackIndex the track shown on screen. cursorRow is always
   * 0 or 1 and selects which of the two the left and right keys change.
   */
  public int nameIndex;
  public int trackIndex;
  public int cursorRow;

  public Highscores(RaceGame canvas) {
    game = canvas;
    slotCount = 3;
    trackCount = game.trackCount;
    load();
  }

  /**
   * Load highscores from record storage
   */
  public void load() {
    bestTimes = new int[trackCount * slotCount];
    bestLaps = new int[trackCount * slotCount];
    byte[] data = ErrorLog.load("HiRa");
    // The stored layout is, for each slot in index order, the best time followed by the best lap,
    // each as a four-byte int. If the data is missing or empty, or the stream ends early, every
    // record is left at 0.
    if (data != null && data.length != 0) {
      try {
        DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));

        for (int total = trackCount * slotCount, i = 0; i < total; ++i) {
          bestTimes[i] = stream.readInt();
          bestLaps[i] = stream.readInt();
        }

        stream.close();
      } catch (Exception e) {
        clear();
      }
    } else {
      clear();
    }
  }

  /**
   * Save highscores to record storage
   */
  public void save() {
    byte[] data;
    try {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream stream = new DataOutputStream(buffer);

      // Writes in the same interleaved order that load reads. If writing fails, the in-memory
      // records are cleared and nothing is stored.
      for (int total = trackCount * slotCount, i = 0; i < total; ++i) {
        stream.writeInt(bestTimes[i]);
        stream.writeInt(bestLaps[i]);
      }

      data = buffer.toByteArray();
      stream.close();
    } catch (Exception e) {
      clear();
      return;
    }

    ErrorLog.save("HiRa", data);
  }

  /**
   * Store the time as a new record if it beats the saved one
   * @return index of the updated record, or -1 if it was not better
   */
  public int updateRecord(int track, int vehicle, int time, boolean lap) {
    // With three slots, track 2 and vehicle 1 give index 7.
    int index = track * slotCount + vehicle;
    if (lap) {
      // A stored value of 0 or below counts as empty, so any time replaces it. Otherwise only a
      // strictly smaller time wins, and an equal time returns -1.
      if (bestLaps[index] <= 0 || time < bestLaps[index]) {
        bestLaps[index] = time;
        return index;
      }
    } else if (bestTimes[index] <= 0 || time < bestTimes[index]) {
      bestTimes[index] = time;
      return index;
    }

    return -1;
  }

  /**
   *
   * Get Records
   * @return best lap if lap is set, otherwise best time
   */
  public int getRecord(int track, int vehicle, boolean lap) {
    int index = track * slotCount + vehicle;
    return lap ? bestLaps[index] : bestTimes[index];
  }

  /**
   * Clear Hi scores
   */
  public void clear() {
    for (int index = 0, count = trackCount * slotCount; index < count; ++index) {
      bestTimes[index] = 0;
      bestLaps[index] = 0;
    }
  }

  /**
   * Set indexes to default values 0,0 and start screen HiScore
   */
  public void reset() {
    select(0, 0);
  }

  /**
   * Set given track and vehicle name index.
   * Set Screen to HiScores
   */
  public void select(int nameIndex, int trackIndex) {
    cursorRow = 0;
    this.nameIndex = nameIndex;
    this.trackIndex = trackIndex;
    game.setScreen(12);
  }

  /**
   * Draw Hi Scores screen
   */
  public void drawHiScores(Graphics graphics) {
    ImageAssets.drawBackground(graphics);
    graphics.setColor(16777215);
    graphics.drawString("HI SCORES", RaceGame.centerX, 4, 17);
    graphics.drawImage(ImageAssets.leftImage, 16, UiStyle.rowY[cursorRow], 17);
    graphics.drawImage(ImageAssets.rightImage, 160, UiStyle.rowY[cursorRow], 17);
    graphics.setColor(0);
    graphics.drawString(VehicleNames.names[nameIndex], RaceGame.centerX, UiStyle.rowY[0], 17);
    graphics.drawString(this.game.trackTitles[trackIndex], RaceGame.centerX, UiStyle.rowY[1], 17);
    graphics.drawString("BEST TIME:", RaceGame.centerX, UiStyle.rowY[2], 17);
    ImageAssets.drawTime(graphics, getRecord(trackIndex, nameIndex, false), -2, RaceGame.centerX, UiStyle.rowY[3], 17);
    graphics.drawString("BEST LAP:", RaceGame.centerX, UiStyle.rowY[4], 17);
    ImageAssets.drawTime(graphics, getRecord(trackIndex, nameIndex, true), -2, RaceGame.centerX, UiStyle.rowY[5], 17);
    MainMenu.drawSoftKeys(graphics, -1, 1);
  }

  /**
   * Handle keypress
   */
  public void handleKey(int key, int keyState) {
    if (key == -2 || key == -1) {
      // Toggles between the two rows: 0 becomes 1, and 1 + 1 = 2 masked with 1 gives 0.
      cursorRow = cursorRow + 1 & 1;
    }

    if (key == -4 || key == -3) {
      int step = 1;
      if (key == -3) {
        step = -1;
      }

      if (cursorRow == 0) {
        // Java's % keeps the sign, so stepping back from 0 gives -1. Adding slotCount wraps that
        // to the last slot, which is 2 with three slots.
        nameIndex = (nameIndex + step) % slotCount;
        if (nameIndex < 0) {
          nameIndex += slotCount;
        }
      }

      if (cursorRow == 1) {
        trackIndex = (trackIndex + step) % trackCount;
        if (trackIndex < 0) {
          trackIndex += trackCount;
        }
      }
    }

    if (key == -7) {
      this.game.openMenu(0, 2, true);
    }

    // Input is cleared after every call, whether or not the key matched.
    this.game.clearInput();
  }
}
