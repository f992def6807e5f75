/*
 * Draws the in-race cockpit overlay: a speedometer needle, race and lap times, status icons, and
 * the cockpit frames and steering wheel, which go into the render buffer. The constructor copies
 * the car's mode into the static vehicle field, which selects the per-vehicle resource files and a
 * row in each per-vehicle table. updateNeedle and computeWheelFrame derive needleAngle and
 * wheelFrame from the car's state, and drawCockpit and drawGauges draw from those values. Race
 * progress and status come from LapTracker statics and the game's raceState.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class Hud {
  public RaceGame game;
  public VehiclePhysics car;
  /**
   * Static, so the most recently built Hud decides the vehicle index that every instance and
   * loadCockpit use; it indexes the three-entry per-vehicle tables.
   */
  public static int vehicle;
  public int kokWidth;
  public short[][] kokTable;
  /**
   * -100 marks that no speed has been seen yet, so the first updateNeedle call snaps the needle to
   * its target instead of easing it there.
   */
  public int needleAngle;
  public int wheelFrame;
  /**
   * Per vehicle: steerFrames bounds the wheel frame index, steerSigns sets the steering direction
   * (vehicle 0 turns the wheel opposite to sideSlip), and mirrorOffsets shifts mirrored wheel
   * frames horizontally.
   */
  public static final int[] steerFrames = { 6, 6, 4 };
  public static final byte[] steerSigns = { -1, 1, 1 };
  public static final int[] mirrorOffsets = { -7, 3, 0 };
  /**
   * Per-vehicle y positions: column 0 is the race time, 1 the split delta, 2 the lap time when a
   * split is shown, and 3 the lap time otherwise.
   */
  public static final int[][] timeRows = { { 8, 22, 44, 30 }, { 5, 20, 42, 28 }, { 5, 20, 42, 28 } };
  /**
   * Icon positions by slot: 0 for track symbols, 1 for countdown and warning images, 2 for the
   * checkpoint image, 3 for the completed image.
   */
  public static final int[] iconX = { 92, 92, 98, 92 };
  public static final int[] iconY = { 50, 60, 60, 76 };
  /**
   * Needle pivot x, 28 pixels in from the right edge; drawCockpit uses 28 for the pivot y.
   */
  public static final int needleCenterX = RaceGame.screenWidth - 28;
  public static final int[] hiddenTopRows = { 6, 0, 0 };
  /**
   * Rows at the bottom of the buffer that the 3D view leaves out; 0 lets the view fill the screen.
   */
  public static final int hudHeight = 0;
  public static int tabIndex;

  public Hud(RaceGame canvas) {
    game = canvas;
    // Takes the car from RaceGame's static field, so that field must be set before a Hud is
    // created.
    car = RaceGame.car;
    vehicle = car.mode;
    needleAngle = -100;
    loadKokTable();
  }

  /**
   * Load Kokpit and Kierownica images
   */
  public static void loadCockpit() throws Exception {
    try {
      // A missing cockpit leaves cockpitScene null, and drawGauges then skips the frame loop. Uses
      // the static vehicle, so a Hud must be built first.
      ImageAssets.cockpitScene = new SceneData("/kok" + vehicle + ".eis");
    } catch (Exception e) {
      ImageAssets.cockpitScene = null;
    }
    try {
      ImageAssets.wheelScene = new SceneData("/kier" + vehicle + ".eis");
    } catch (Exception e) {
      System.out.println("Blad tworzenia kierownicy");
      ImageAssets.wheelScene = null;
    }
  }

  /**
   * Load Kokpit Table
   */
  public void loadKokTable() {
    try {
      tabIndex = 0;
      // The table starts with a row count byte. A count of zero or less returns early and leaves
      // kokTable unset.
      DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/kok" + vehicle + ".tab"));
      byte count = stream.readByte();
      if (count <= 0) {
        stream.close();
        return;
      }

      kokWidth = 176;
      int rowLength = kokWidth >> 1;
      kokTable = new short[count][rowLength];

      for (int row = 0; row < count; ++row) {
        // Each row is a short that must equal 176, followed by 88 bytes stored as unsigned values
        // from 0 to 255. A width mismatch or any read failure is reported and ends loading,
        // leaving only the rows read so far filled in.
        if (stream.readShort() != kokWidth) {
          stream.close();
          throw new Exception("Kokpit Width");
        }

        for (int column = 0; column < rowLength; ++column) {
          int value = stream.readByte();
          if (value < 0) {
            value += 256;
          }

          kokTable[row][column] = (short) value;
        }
      }

      stream.close();
    } catch (Exception e) {
      ErrorLog.report(e, "Tablica kokpitu " + vehicle);
    }
  }

  /**
   * Move the speedometer needle towards the current speed
   */
  public void updateNeedle(int rawSpeed, int scale) {
    // Maps speed magnitude linearly from 220 at standstill down to 20 at 28672. For example, a
    // speed of 14336 gives 220 - 100 = 120.
    int target = 220 + Math.abs(car.speed) * -200 / 28672;
    if (needleAngle == -100) {
      needleAngle = target;
    } else {
      int diff = target - needleAngle;
      // Largest move per call; a scale of 1024 allows 140. A gap within one step lands exactly on
      // the target, so the needle settles instead of overshooting.
      int step = 140 * scale >> 10;
      if (diff < -step) {
        needleAngle -= step;
      } else if (diff <= step) {
        needleAngle = target;
      } else {
        needleAngle += step;
      }
    }
  }

  /**
   * Calculate gear offset
   */
  public void computeWheelFrame() {
    if (vehicle == 2 && car.state != 0) {
      // When car.state is nonzero, vehicle 2 steps through two frames by elapsed time: frame 4
      // below 250, then 5, which is the cap. The sign follows sideSlip.
      wheelFrame = steerFrames[vehicle] + car.elapsed / 250;
      if (wheelFrame >= steerFrames[vehicle] + 2) {
        wheelFrame = steerFrames[vehicle] + 2 - 1;
      }
      if (car.sideSlip < 0) {
        wheelFrame = -wheelFrame;
      }
    } else {
      if (steerSigns[vehicle] == 0) {
        wheelFrame = (car.sideSlip + car.maxDrift) * steerFrames[vehicle] / (car.maxDrift << 1);
      } else {
        // Maps sideSlip to ±steerFrames[vehicle]. For example, vehicle 1 with sideSlip =
        // maxDrift/2 gives 3. maxDrift must be nonzero.
        wheelFrame = steerSigns[vehicle] * car.sideSlip * steerFrames[vehicle] / car.maxDrift;
      }

      // The clamp keeps |wheelFrame| below steerFrames[vehicle], so it stays a frame index for
      // wheelScene.
      if (wheelFrame >= steerFrames[vehicle]) {
        wheelFrame = steerFrames[vehicle] - 1;
      }
      if (wheelFrame <= -steerFrames[vehicle]) {
        wheelFrame = -(steerFrames[vehicle] - 1);
      }
    }
  }

  /**
   *
   * Draw cockpit
   */
  public void drawCockpit(Graphics graphics) {
    graphics.drawImage(ImageAssets.counterImage, RaceGame.screenWidth, 0, 24);
    graphics.setColor(15615010);

    // 15 is the needle length factor. >>10 divides the table product by 1024.
    int needleDx = MathTables.cos(needleAngle) * 15 >> 10;
    int needleDy = MathTables.sin(needleAngle) * 15 >> 10;
    // Three one-pixel lines give the needle some thickness: the second is shifted one pixel left
    // and the third starts one pixel higher.
    graphics.drawLine(needleCenterX, 28, needleCenterX + needleDx, 28 - needleDy);
    graphics.drawLine(needleCenterX - 1, 28, needleCenterX + needleDx - 1, 28 - needleDy);
    graphics.drawLine(needleCenterX, 27, needleCenterX + needleDx, 28 - needleDy - 1);

    ImageAssets.drawTime(graphics, this.game.raceState.raceTime, 0, 1, timeRows[vehicle][0], 20);
    boolean showLapTimes = true;
    int countdown = 3;

    // The branches are checked in priority order, so at most one status image shows. Before the
    // start the countdown image is startDelay in whole seconds, so 2500 gives 2. Once startDelay
    // reaches 0 and the race is under one second old, image 3 shows.
    if (LapTracker.startDelay > 0 || LapTracker.raceTime < 1000) {
      if (LapTracker.startDelay > 0) {
        countdown = LapTracker.startDelay / 1000;
      }
      graphics.drawImage(ImageAssets.countdownImages[countdown], iconX[1], iconY[1], 3);
    } else if (LapTracker.finished) {
      graphics.drawImage(ImageAssets.completedImage, iconX[3], iconY[3], 3);
    } else if (LapTracker.timeLeft <= 0) {
      graphics.drawImage(ImageAssets.timeUpImage, iconX[1], iconY[1], 3);
      // The time-up, outRoadImage and wrong-way cases also hide the lap times drawn below.
      showLapTimes = false;
    } else if (car.state == 1) {
      graphics.drawImage(ImageAssets.outRoadImage, iconX[1], iconY[1], 3);
      showLapTimes = false;
    } else if (LapTracker.wrongWay) {
      // Blinks: drawn only when the remainder is 501 to 999 ms of each second.
      if (LapTracker.wrongWayTime % 1000 > 500) {
        graphics.drawImage(ImageAssets.wrongImage, iconX[1], iconY[1], 3);
      }
      showLapTimes = false;
    } else if (LapTracker.shownSign >= 0 && LapTracker.timeSinceCheckpoint < 3000) {
      // Sign 20 shows the checkpoint image only while currentCheckpoint is 0. Any other sign is
      // drawn only if it is below symbolsPerRow.
      if (LapTracker.shownSign == 20) {
        if (this.game.raceState.currentCheckpoint == 0) {
          graphics.drawImage(ImageAssets.checkImage, iconX[2], iconY[2], 3);
        }
      } else if (LapTracker.shownSign < ImageAssets.symbolsPerRow) {
        ImageAssets.drawSymbol(graphics, LapTracker.shownSign, iconX[0], iconY[0], 3);
      }
    }

    if (this.game.raceState.lapTimeOnScreen > 0 && showLapTimes) {
      int lapTimeY = timeRows[vehicle][3];
      // With saved times the split delta takes row 1 and the lap time moves to row 2; without them
      // the lap time uses row 3.
      if (this.game.raceState.hasSavedTimes) {
        ImageAssets.drawTime(graphics, this.game.raceState.splitDelta, 1, 1, timeRows[vehicle][1], 20);
        lapTimeY = timeRows[vehicle][2];
      }

      // lapsDone must be at least 1 whenever lapTimeOnScreen is positive.
      ImageAssets.drawTime(graphics, this.game.raceState.lapTimes[this.game.raceState.lapsDone - 1], 0, 1, lapTimeY, 20);
    }

  }

  /**
   *
   * Draw cockpit frames and steering wheel into the render buffer
   */
  public void drawGauges(RenderBuffer renderBuffer, int frame) throws Exception {
    SceneData kok = ImageAssets.cockpitScene;
    int baseY;
    short drawX;
    int drawY;
    if (kok != null) {
      // Draws at most three cockpit parts, fewer if the scene has fewer frames. Part 0 is anchored
      // to the bottom of the buffer by its originY; parts 1 and 2 are placed from the top by
      // offsetY alone.
      for (int part = 0; part <= 2; ++part) {
        if (kok.frameCount <= part) {
          break;
        }

        drawX = kok.offsetX[part];
        baseY = 0;
        if (part == 0) {
          baseY = renderBuffer.height - kok.originY[part];
        }
        drawY = baseY + kok.offsetY[part];
        kok.frames[part].drawClipped(renderBuffer, frame, drawX, drawY);
      }
    }

    kok = ImageAssets.wheelScene;
    // Requires wheelScene loaded with more than |wheelFrame| frames. A negative index draws frame
    // |wheelFrame| mirrored.
    if (wheelFrame >= 0) {
      drawX = kok.offsetX[wheelFrame];
      // Bottom-anchored like cockpit part 0: the buffer height minus the frame's originY, plus its
      // offsetY.
      drawY = renderBuffer.height - kok.originY[wheelFrame] + kok.offsetY[wheelFrame];
      kok.frames[wheelFrame].drawClipped(renderBuffer, frame, drawX, drawY);
    } else {
      int offset = mirrorOffsets[vehicle];
      // Reflects the frame's span around originX, then shifts by the per-vehicle offset.
      int mirroredX = kok.originX[-wheelFrame] - (kok.offsetX[-wheelFrame] + kok.frames[-wheelFrame].width) + offset;
      drawY = renderBuffer.height - kok.originY[-wheelFrame] + kok.offsetY[-wheelFrame];
      kok.frames[-wheelFrame].drawMirrored(renderBuffer, frame, mirroredX, drawY);
    }
  }
}
