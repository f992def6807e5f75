/*
 * Shows the track overview map: terrain heights are shaded into a shared pixel buffer block by
 * block, and the car is drawn on top as a dot with a heading arrow. readCarState copies the car's
 * position and heading and drawMap draws from those copies, so the marker is only as current as
 * the last readCarState call. The pixel buffer is the game's render buffer array, so drawing the
 * map overwrites its contents. handleInput leaves the screen either for a menu or for screen 20.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MapScreen {
  public RaceGame game;
  public static int[] pixelBuffer;
  public int[] shade;
  public static int zoomBase = 2;
  public static int zoomStep = 1;
  public int carX;
  public int carY;
  public int carAngle;
  public int logTileSize;
  public int mapCols;
  public int mapRows;
  public static int tileShift;

  public MapScreen(RaceGame canvas) {
    this.game = canvas;
    pixelBuffer = this.game.renderBuffer.pixels;
    this.logTileSize = this.game.terrain.logTileSize;
    this.mapCols = this.game.terrain.width;
    this.mapRows = this.game.terrain.height;
    tileShift = logTileSize - zoomStep;
    // Heights are signed bytes, so adding 128 maps them to shades 0 to 255. Entry 128, which is
    // height 0, is then set to the value 0.
    this.shade = Draw.buildPalette(new int[][] { { 84, 37, 120, 0 }, { 174, 76, 120, 48 }, { 220, 139, 187, 127 }, { 84, 37, 0, 128 }, { 174, 76, 0, 176 }, { 220, 139, 67, 256 } }, 256);
    this.shade[128] = 0;
  }

  /**
   * Get car state (X, Y, Angle)
   */
  public void readCarState() {
    carX = this.game.car.posX;
    carY = this.game.car.posY;
    carAngle = this.game.car.headingDeg;
  }

  /**
   * Handle input
   */
  public void handleInput() {
    int key = game.getLastKey();
    if (!game.keyCleared && key != 0) {
      switch (key) {
        case -7:
          game.openMenu(0, 0, true);
          break;
        case -6:
        case -5:
          game.setScreen(20);
          game.clearInput();
      }
    }
  }

  /**
   * Draw Map
   */
  public void drawMap(Graphics graphics) {
    ImageAssets.drawBackground(graphics);
    graphics.setColor(16777215);
    graphics.drawString(this.game.trackTitles[this.game.selectedTrack] + " - " + "MAP", RaceGame.centerX, 4, 17);
    drawTerrain(graphics);
    int centerX = this.toScreenX(carX);
    int centerY = this.toScreenY(carY);
    int leftSin = MathTables.sin(carAngle - 20);
    int leftCos = MathTables.cos(carAngle - 20);
    int rightSin = MathTables.sin(carAngle + 20);
    int rightCos = MathTables.cos(carAngle + 20);
    int headSin = MathTables.sin(carAngle);
    // The tip is 120 units along the heading and the two wings are 70 units at 20 degrees either
    // side, each shifted right by 13. Y is subtracted because screen y grows downward.
    int tipX = centerX + (120 * MathTables.cos(carAngle) >> 13);
    int tipY = centerY - (120 * headSin >> 13);
    graphics.setColor(16772727);
    graphics.fillRect(centerX - 1, centerY - 1, 3, 3);
    graphics.drawLine(centerX, centerY, tipX, tipY);
    int leftX = centerX + (70 * leftCos >> 13);
    int leftY = centerY - (70 * leftSin >> 13);
    int rightX = centerX + (70 * rightCos >> 13);
    int rightY = centerY - (70 * rightSin >> 13);
    graphics.drawLine(leftX, leftY, tipX, tipY);
    graphics.drawLine(rightX, rightY, tipX, tipY);
    MainMenu.drawSoftKeys(graphics, 0, 2);
  }

  /**
   * @param worldX
   * @return Map to screen X
   */
  public int toScreenX(int worldX) {
    // The map origin is x 24, the same as in drawTerrain. With tileShift 4, a worldX of 320 lands
    // at 24 + 20 = 44.
    return 24 + (worldX >> tileShift);
  }

  /**
   *
   * @param worldY
   * @return Map to screen Y
   */
  public int toScreenY(int worldY) {
    return 48 + (worldY >> tileShift);
  }

  /**
   * Draw terrain
   */
  public void drawTerrain(Graphics graphics) {
    byte[] terrain = this.game.terrain.heights;
    int tileCols = 16;
    int tileRows = 16;
    int tilesX = 4;
    int tilesY = 4;
    int shadeOffset = 128;
    for (int tileY = 0; tileY < tilesY; ++tileY) {
      int row0 = tileY * tileRows;
      int row1 = row0 + tileRows;
      // Block bounds stop one short of the map edge, so cell + 1 and cell + mapCols stay inside
      // the height array.
      if (row1 >= mapRows) {
        row1 = mapRows - 1;
      }

      // Pixel height of the block: each map cell becomes 2 by 2 pixels, so a full 16-row block is
      // 32 pixel rows.
      int rowsPerTile = row1 - row0 << 1;

      for (int tileX = 0; tileX < tilesX; ++tileX) {
        int col0 = tileX * tileCols;
        int col1 = col0 + tileCols;
        if (col1 >= mapCols) {
          col1 = mapCols - 1;
        }

        int colsPerTile = col1 - col0 << 1;
        if (rowsPerTile > 0 && colsPerTile > 0) {
          int tileIdx = 0;

          for (int row = row0; row < row1; ++row) {
            for (int cell = col0 + row * mapCols, col = col0; col < col1; ++col, tileIdx += 2, ++cell) {
              // Each cell fills a 2 by 2 pixel square: its own height, its average with the right
              // neighbour, its average with the cell below, and the average of all four.
              pixelBuffer[tileIdx] = shade[terrain[cell] + shadeOffset];
              pixelBuffer[tileIdx + 1] = shade[(terrain[cell] + terrain[cell + 1] >> 1) + shadeOffset];
              pixelBuffer[tileIdx + colsPerTile] = shade[(terrain[cell] + terrain[cell + mapCols] >> 1) + shadeOffset];
              pixelBuffer[tileIdx + colsPerTile + 1] = shade[(terrain[cell] + terrain[cell + 1] + terrain[cell + mapCols] + terrain[cell + mapCols + 1] >> 2) + shadeOffset];
            }

            // Skips the second pixel row of this map row, which was already written through the +
            // colsPerTile offsets.
            tileIdx += colsPerTile;
          }

          // Every block reuses the start of the buffer, so each one is drawn before the next is
          // built. At most 4 by 4 blocks of 16 by 16 cells are shown.
          Draw.drawRegion(graphics, pixelBuffer, 0, colsPerTile, 24 + tileX * (tileCols << 1), 48 + tileY * (tileRows << 1), colsPerTile, rowsPerTile, false);
        }
      }
    }

  }
}
