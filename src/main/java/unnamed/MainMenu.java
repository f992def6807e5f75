/*
 * Builds and runs a paged game menu whose items are parsed from one encoded string into a table
 * indexed by item code, then drawn, navigated and activated from key events. Control runs from
 * handleInput through moveSelection, activateSelected or goBack into openMenu-style relayout
 * (updateTextMode, layoutItems, computeVisibleItems, setCursor), and paint draws the result.
 * Shared cursor state is the current menu item, the flat selectedRow and its mapping to
 * cursorItem/cursorOffset, plus a five-level history of menu codes and rows used by goBack. The
 * menu wires items to game actions such as continuing, starting a race, sound, volume and high
 * scores, and ends the application when backing out of the top level.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenu {
    /**
     * Gates painting: paint draws only while this is true and clears it afterwards, and
     * handleInput sets it again on each accepted key, so the screen is redrawn once per input.
     */
    public boolean enabled = true;
    private int itemCount;
    public TextItem[] items;
    private TextItem currentItem;
    /**
     * Receives the current menu's options.kind whenever goBack restores a level.
     */
    public int lastSelected;
    public int itemWidth;
    public RaceGame game;
    public int scrollOffset = 0;
    /**
     * Flat row index over all selectable rows, where a multiline item contributes one row per
     * entry; in text mode it is the first visible text line instead.
     */
    public int selectedRow = 0;
    /**
     * Number of cursor positions in the current menu, or the text line count in text mode;
     * wrapping and scroll clamping use it.
     */
    private int visibleSlots;
    private int visibleCount;
    /**
     * Sum of laid-out lines of the visible items; zero makes activateSelected do nothing.
     */
    private int totalRows;
    public int[] visibleIndexes;
    /**
     * Position in visibleIndexes of the item under the cursor, with cursorOffset as the entry
     * within a multiline item.
     */
    public int cursorItem;
    public int cursorOffset;
    /**
     * Parallel stacks holding, per history level, the parent menu code, its selectedRow and
     * cursorOffset; historyDepth is the next free slot.
     */
    public int[] savedMenuIds = new int[5];
    public int[] savedRows = new int[5];
    public int[] savedOffsets = new int[5];
    public int historyDepth = 0;
    private int rowHeight;
    private boolean textMode = false;
    /**
     * Shared across instances because drawSoftKeys is static and reads them directly.
     */
    public static Image fontImage;
    public static int charHeight;
    public static int charWidth;
    public boolean closing = false;

/**
 * The row pitch is two pixels more than the default font size; the menu is parsed and opened
 * before the soft key image is loaded, and a failed image load is silently ignored.
 */
public MainMenu(RaceGame game) { this.game = game;
        rowHeight = UiStyle.defaultFontSize + 2;

 loadMenu();
        try {
            fontImage = Image.createImage("/napisy.png");
            // The image is treated as seven equal-height strips stacked vertically, each a
            // full-width soft key label selected by index in drawSoftKeys.
            charHeight = fontImage.getHeight() / 7;
            charWidth = fontImage.getWidth();
        } catch (Exception ex) {
        }
}

    public void loadMenu() {
        // entries: code;type;text;... separated by '#'
        String fullMenuString =
                "40#" +     // size of the item table
                /* 0*/ "0;0;3D RALLY;0;6;1;2;3;4;5;6;#" +  // main screen
                /* 4*/ "4;0;Options;0;3;11;12;13#" +
                /* 11*/ "11;2;Sound:;1;;2;off;on#" +
                /* 12*/ "12;2;Volume:;1;;6;0;1;2;3;4;5#" +
                /* 13*/ "13;0;Clear High Scores;0;3;17;18;19#" +
                /* 17*/ "17;1;Do you really want to clear High Scores?;#" +
                /* 18*/ "18;1;No;#" +
                /* 19*/ "19;1;Yes;#" +
                /* 1*/ "1;1;Continue;#" +
                /* 2*/ "2;0;New Race;0;3;14;15;16#" +
                /* 3*/ "3;1;Hi Scores;#" +
                /* 5*/ "5;0;Help;0;2;20;22#" +
                /* 6*/ "6;0;About;1;1;29#" +
                /* 14*/ "14;1;You will lose the old game. Do you want to continue?;#" +
                /* 15*/ "15;1;No;#" +
                /* 16*/ "16;1;Yes;#" +
                /* 20*/ "20;0;Aim;1;1;21#" +
                /* 21*/ "21;3;;1#" +  //aim text
                /* 22*/ "22;0;Controls;1;1;23#" +
                /* 23*/ "23;3;;1#" +  //controls text
                /* 35*/ "35;1; ;#" +
                /* 36*/ "36;1; ;#" +
                /* 29*/ "29;3;;1#" +  //about text
                "";
        // Any parsing failure is reported and the menu still goes on to open, with whatever items
        // were stored before the failure.
        try {
            String temp[];
            temp = ErrorLog.split(fullMenuString, '#');
            // The first '#'-separated piece sets the item table size, so every item code must be
            // below it to index the table.
            itemCount = Integer.parseInt(ErrorLog.split(temp[0], ';')[0]);
            items = new TextItem[itemCount];

            int x = 1;
            String temp2;

            // Pieces from index 1 up to but not including the last one are parsed; pieces without
            // a ';' are skipped.
            while (x < (temp.length - 1)) {
                temp2 = temp[x++];

            if((temp2 != null) && (temp2.indexOf(';', 0) != -1))
            {
               TextItem newOption = new TextItem(temp2, this);
               // Items are stored at the index equal to their own code, and if two entries share a
               // code the first one parsed is kept.
               if (items[newOption.code] == null) {
                     items[newOption.code] = newOption;
                  }
            }
        }
        }
        catch (Exception e) {
            ErrorLog.report(e, "Menu Error");
        }

        // With no history the root menu 0 is opened; otherwise the last level is popped and its
        // saved selection is activated again.
        if (historyDepth == 0) {
            openMenu(0);
        }
        else
        {
          goBack();
          activateSelected();
        }

    }

    public void dispose() {
        items = null;
        closing = true;
    }

    /**
     * Draws either a scrolling text page or a list of rows, then disables itself until the next
     * key.
     */
    public void paint(Graphics g) throws Exception {
        if (!enabled) {
            return;
        }
        g.setClip(0, 0, RaceGame.screenWidth, RaceGame.screenHeight);
        g.setFont(UiStyle.defaultFont);
        ImageAssets.drawBackground(g);
        if (textMode) {
            g.setColor(0xffffff);
            g.drawString(currentItem.text.toUpperCase(), RaceGame.centerX,
                             4, Graphics.HCENTER | Graphics.TOP);
            g.setClip( 6, 36, 164, 154);
            // The first child is the text item; cursorOffset tells it which line to start from,
            // and the clip restricts it to the 164-pixel-wide text box.
            int totalDrawn = items[visibleIndexes[0]].draw(g, 88, 38 +
                    (rowHeight * scrollOffset), cursorOffset, rowHeight,
                    0x222233);
            drawSoftKeys(g, -1, 1);
            // The down-arrow image is drawn only when the text draw call returns zero.
            if (totalDrawn == 0) {
                g.drawImage(ImageAssets.downImage, 3, RaceGame.screenHeight - 2, Graphics.BOTTOM |
                            Graphics.LEFT);
            }
            return;
        }
        int rawRow = 0;
        int vpos = 0;
        int lineScreenX = 88;

        // The car picture is shown only for menus whose options kind is 0 and only if the image is
        // loaded.
        if ( currentItem.options.kind == 0 ) {
        if(ImageAssets.carMenuImage!=null)g.drawImage(ImageAssets.carMenuImage, 0, RaceGame.screenHeight,
                       Graphics.BOTTOM | Graphics.LEFT);
        }
        g.setColor(0xffffff);
        g.drawString(currentItem.text.toUpperCase(), RaceGame.centerX,
                     4, Graphics.HCENTER | Graphics.TOP);
        vpos = 36;

        // rawRow counts rows in the same order as setCursor so the row equal to selectedRow gets
        // the highlight colour.
        for (int i = 0; i < visibleCount; i++) {


            if(items[visibleIndexes[i]].multiline==false) {
            int totalDrawn;
                 if(rawRow==selectedRow) {
                       totalDrawn = items[visibleIndexes[i]].draw(g, lineScreenX, vpos, 0, rowHeight,
                                                   0xFFEE99);
                 }else{
                       totalDrawn = items[visibleIndexes[i]].draw(g, lineScreenX, vpos, 0, rowHeight,
                                                   0x222233);
                 }
                 vpos += totalDrawn * rowHeight;
                 // Submenus other than the root add a 3-pixel gap after each single-line item; the
                 // root packs rows tightly.
                 if(currentItem.code!=0) vpos += 3;
                 rawRow++;
            } else {
               // A multiline item is drawn entry by entry, each entry being its own selectable row
               // with its own highlight check.
               for(int j = 0;j < items[visibleIndexes[i]].count ;j++) {
                 int totalDrawn;
                 if(rawRow==selectedRow) {
                       totalDrawn = items[visibleIndexes[i]].draw(g, lineScreenX, vpos, j, rowHeight,
                                                   0xFFEE99);
                 }else{
                       totalDrawn = items[visibleIndexes[i]].draw(g, lineScreenX, vpos, j, rowHeight,
                                                   0x222233);
                 }
                 vpos += totalDrawn * rowHeight;
                 rawRow++;
                }
            }

        }
        // The left label is strip 3 everywhere; the right label is strip 1 in submenus and strip 5
        // on the root menu.
        if(currentItem.code!=0) {
           drawSoftKeys(g, 3 ,1);
        } else {
           drawSoftKeys(g, 3 ,5);
        }
    enabled = false;
    g.setClip(0, 0, RaceGame.screenWidth, RaceGame.screenHeight);
    }

    public void handleInput() {
        int event = game.getLastKey();
        // Nothing happens with no key or while the game reports the key as cleared, so enabled
        // stays false and no repaint is requested.
        if (event == 0 || game.keyCleared) {
            return;

        }
        enabled = true;
        // right soft key
        if (event == -7) {
                // The right soft key backs out in both list and text mode.
                game.clearInput();
                goBack();
            return;
        }
        if (!textMode) {

            game.clearInput();
            switch (event) {
            case -2: // down
                moveSelection(1);
                // Rows whose highlight is -1 are passed over; at least one row must be selectable
                // or this loop does not end.
                while (items[visibleIndexes[cursorItem]].highlight == -1) {
                    moveSelection(1);
                }
                break;

            case -1: // up
                moveSelection(-1);
                while (items[visibleIndexes[cursorItem]].highlight == -1) {
                    moveSelection(-1);
                }
                break;

            // Left falls through to the right-key block; both change only choice items of type 2
            // or 12, stepping backwards for left and forwards for right, then relayout so the new
            // value is shown.
            case -3: // left

            case -4: // right
                {
                    if (items[visibleIndexes[cursorItem]].type == 2 || items[visibleIndexes[cursorItem]].type == 12) {
                        if (event == -4) {
                            applyOption(visibleIndexes[cursorItem], 1);
                        }
                        else { applyOption(visibleIndexes[cursorItem], -1); }
                        layoutItems();
                    }
                }
                break;


            // The left soft key falls through to fire, both activating the selected row.
            case -6: // left soft key

            case -5: // fire
                {
                    activateSelected();
                }
                break;

            default:
                break;
            }
        }
        else {

            // In text mode up scrolls back one line, and down, fire and the left soft key all
            // scroll forward one line.
            if (event == -1) {
                scrollText( -1);
            }

            if (event == -2 || event == -5 ||
                event == -6) {
                scrollText(1);
            }
        }
    }

    /**
     * Moves the flat row by direction and wraps at both ends; for example with 4 slots, moving
     * down from row 3 gives row 0 and up from row 0 gives row 3.
     */
    public void moveSelection(int direction) {
        //converting direction offset to valid option index
        selectedRow += direction;
        if (selectedRow < 0) {
            selectedRow = visibleSlots - 1;
        }
        if (selectedRow >= visibleSlots) {
            selectedRow = 0;
        }
        setCursor(selectedRow);
    }

    public void scrollText(int direction) {
        // On odd values of keyHoldTicks the call is ignored, so a held key scrolls at half rate.
        if ((game.keyHoldTicks & 1) == 1) {
            return;
        }
        selectedRow += direction;
        ///ile wierszy na ekranie miesci sie
        int visibleRows = 152 / (rowHeight - 1);
        // Clamps the first line so a full screen stays filled; for example with rowHeight 12, 152
        // / 11 gives 13 rows, and 20 text lines allow rows 0 to 7. If the text is shorter than a
        // screen the bound goes negative and the next check resets it to 0.
        if (selectedRow > visibleSlots - visibleRows) {
            selectedRow = visibleSlots - visibleRows;
        }
        if (selectedRow < 0) {
            selectedRow = 0;
        }
        cursorOffset = selectedRow;
    }

    /**
     * Maps a flat row index to the item and the line within that item.
     */
    public void setCursor(int row) {
        cursorItem = 0;
        cursorOffset = 0;

        // Walks row steps from the first item; for example with items A (single), B (multiline, 3
        // entries) and C, row 1 gives B entry 0, row 3 gives B entry 2 and row 4 gives C entry 0.
        int i = 0;
        while (i < row) {
            if (items[visibleIndexes[cursorItem]].multiline == false) {
                cursorItem++;
                cursorOffset = 0;
            }
            else {
                if (cursorOffset < items[visibleIndexes[cursorItem]].count - 1) {
                    cursorOffset++;
                }
                else {
                    cursorItem++;
                    cursorOffset = 0;
                }
            }
            i++;
        }
    }

    /**
     * Opens a menu as a new top level: history is cleared, the menu's own action runs, then the
     * view is rebuilt and the cursor placed on the first selectable row.
     */
    public void openMenu(int menuId) {
        TextItem menuItem = items[menuId];
        historyDepth = 0;
        handleAction(menuId);
        currentItem = menuItem;
        updateTextMode();
        layoutItems();
        skipDisabledRows();
    }

    public void activateSelected() {
        if (totalRows == 0) {
            return;
        }
        int itemIndex = visibleIndexes[cursorItem];
        TextItem selectedItem = items[itemIndex];
        int selectedType = selectedItem.type;
        // The type is read before handleAction because the action may itself call goBack and
        // change currentItem.
        handleAction(itemIndex);

        // closing is set by dispose when leaving the application, so no further menu work is done.
        if (closing) {closing = false; return;}
        // Types 0 and 10 are submenus: the current level is pushed onto history and the selected
        // item becomes the current menu.
        if (selectedType == 0 || selectedType == 10) {
            savedMenuIds[historyDepth] = currentItem.code;
            savedRows[historyDepth] = selectedRow;
            savedOffsets[historyDepth] = cursorOffset;
            ++historyDepth;
            currentItem = selectedItem;
            updateTextMode();
            layoutItems();
            skipDisabledRows();
        }
        // Types 2 and 12 are choice items; activating one steps its value forward, as the right
        // key does.
        if (selectedType == 2 || selectedType == 12) {
            applyOption(visibleIndexes[cursorItem], 1);
            layoutItems();

        }


    }

    /**
     * Only the default branch exists, so every menu kind is laid out the same way at a fixed
     * 164-pixel width.
     */
    public void layoutItems() {
        switch (currentItem.options.kind) {

        default:

            itemWidth = 164;
            updateItemStates(currentItem.code);
            int[] optionIndices = currentItem.options.values;
            // Children are processed from the last to the first; each is refreshed from game state
            // and laid out before visible rows are counted.
            int itemIndex = currentItem.options.count - 1;
            TextItem item;
            while (itemIndex >= 0) {
                item = items[optionIndices[itemIndex]];
                // Type 3 items get their label built from the built-in help texts before layout,
                // so their line count reflects the full text.
                if (item.type == 3) {
                    setHelpText(optionIndices[itemIndex]);
                }
                if (item.type == 2) {

                    // Choice items show the current setting read from the game.
                    item.choices.index = getOptionValue(optionIndices[
                            itemIndex]);

                    onItemRendered(optionIndices[itemIndex]);


                }
                // Multiline items call the entry hook, and type 12 ones also take their selected
                // values from getOptionValues, which returns null for every code here.
                if(item.multiline==true) {
                      onItemEntered(optionIndices[itemIndex]);
                    if(item.type == 12) {

                      item.selected = getOptionValues(optionIndices[itemIndex]);
                      onItemRendered(optionIndices[itemIndex]);
                    }
                }
                item.layout(itemWidth, UiStyle.defaultFont);
                --itemIndex;
            }

            // Row and slot counts must be recomputed after layout because they read each item's
            // laid-out line counts.
            computeVisibleItems();

            break;
        }
    }



    public void goBack() {

// Backing out of the top level, or of menus with code 40 or 50, ends the application; dispose runs
// only from the root menu, and its closing flag stops activateSelected.
if( historyDepth==0 || currentItem.code == 40 || currentItem.code ==50 ){
          if(currentItem.code==0) {
          dispose();
          }
                    game.gameState = 30;
                    game.midlet.destroyApp(false);
                    game.midlet.notifyDestroyed();

}
else {
        // Visible items of the level being left are reset before the parent is restored.
        for (int i = 0; i < visibleCount; i++) {
            items[visibleIndexes[i]].reset();
        }
        --historyDepth;
        int itemIndex = savedMenuIds[historyDepth];
        currentItem = items[itemIndex];
        updateTextMode();
        layoutItems();

        // Only the saved row is restored; cursorItem and cursorOffset are recomputed from it by
        // setCursor, and savedOffsets is not read.
        selectedRow = savedRows[historyDepth];

        setCursor(selectedRow);
        lastSelected = currentItem.options.kind;
}
    }

    /**
     * Appends a fixed help or about text, chosen by item code, to the item's own text and stores
     * it as the label; unknown codes get an empty addition.
     */
    public void setHelpText(int itemCode) {
        TextItem item;
        item = items[itemCode];
        String helptext = "";
        switch (itemCode) {
        case 21:
            helptext =
                    "Proceed through eight amazing tracks to complete the game. Start with the truck and unlock further tracks and vehicles.\n\n" +
                    "During the race watch for symbols warning you against sudden turns and obstacles.";
            break;
        case 23:

            helptext = "UP (2) - Accelerate\n" +
                       "DOWN (8) - Slow down / Reverse\n" +
                       "LEFT (4) - Turn Left\n" +
                       "RIGHT (6) - Turn Right\n\n" +
                       "# - Pause / Resume";

            break;
        case 29:
            helptext =
                    "3D Rally v1.00\n" +
                    "\n" +
                    "Copyright 2006\n" +
                    "All Rights Reserved\n" +
                    "ExampleGames\n" +
                    "John Sample\n" +
                    "\n" +
                    "Powered by\n" +
                    "Example Landscape Core\n" +
                    "\n" +
                    "Lead Programmer:\n" +
                    "John Sample\n" +
                    "\n" +
                    "Graphics:\n" +
                    "Peter Example\n" +
                    "\n" +
                    "Tracks:\n" +
                    "Mark Placeholder\n" +
                    "\n" +
                    "Music:\n" +
                    "Paul 'Tunesmith' Doe";
            break;
        default:
            break;
        }
        if (item.text != null)
            item.label = item.text + helptext;
        else
            item.label = helptext;
    }


    /**
     * Hook called for multiline items during layout; it does nothing here.
     */
    public void onItemEntered(int itemCode) {
    }

    /**
     * Runs before each layout to mark rows that cannot be selected for the given menu code.
     */
    public void updateItemStates(int itemCode) {
        // -1 marks a row that cannot be selected
        switch (itemCode) {

        // On the root menu the Continue item (code 1) is selectable only when game.progress equals
        // 1.
        case 0:
          if(game.progress==1) {
           items[1].highlight = 1;
          } else {
           items[1].highlight = -1;
          }
         break;
         // In the New Race and Clear High Scores confirmations the question rows act as labels, so
         // the cursor starts on No.
         case 2:
          items[14].highlight = -1;
          break;
         case 13:
          items[17].highlight = -1;
         break;
         default:
          break;
        }
       return;
    }

    public void applyOption(int optionIdx, int direction) {
        // The item steps its own choice index by direction, using cursorOffset as the entry for
        // multiline items, and returns the new value, which is then pushed into the game.
        int option = items[optionIdx].advanceOption(0, direction, cursorOffset);

        switch (optionIdx) {

          case 11: game.soundOn=option;break;
          case 12: game.volume=option;
                   // The Volume choice index 0..5 is kept in volume and scaled to 0..100.
                   game.music.setVolume(option*20);
                   break;
          default: break;
        }
    }

    /**
     * Supplies the game setting shown by a choice item; codes without a setting give -1.
     */
    public int getOptionValue(int itemCode) {
        switch (itemCode) {
        case 11:
          return game.soundOn;

        case 12:
         return game.volume;
        default:
           break;
        }
        return -1;
    }
    /**
     * Every code returns null, so type 12 items receive no selected values.
     */
    public int[] getOptionValues(int itemCode) {
    switch (itemCode) {

    default: return null;
    }

  }

    /**
     * Text mode is on only for menu codes 6, 20 and 22; in text mode only the first child is drawn
     * and scrolled as a page.
     */
    public void updateTextMode(){
    switch (currentItem.code) {
    case 6:
    case 20:
    case 22:
          textMode = true;break;
      default: textMode = false;
              break;
    }
  }

    /**
     * Runs the game side effect of an item before any menu navigation happens for it.
     */
    public void handleAction(int itemCode) {
        switch (itemCode) {
        case 1:
            game.continueGame();
            break;
        // When progress is 1 nothing happens here; otherwise execution falls through to code 16
        // and the next track starts directly.
        case 2:
        if(game.progress==1){
          break;
        }
        case 16:
              game.nextTrack();
            break;
        case 3:
           game.highscores.reset();
           break;
        // Clearing the high scores falls through into goBack, as do the other confirmation rows,
        // so answering returns to the parent menu.
        case 19:
               game.highscores.clear();
        case 14:
        case 15:
        case 17:
        case 18:
            goBack();
            break;
        default:
            break;
        }
    }

    /**
     * Puts the cursor on the first row whose item is not marked -1, starting from row 0.
     */
    public void skipDisabledRows() {
        selectedRow = 0;
        setCursor(selectedRow);
        while (items[visibleIndexes[cursorItem]].highlight == -1) {
            selectedRow++;
            setCursor(selectedRow);
        }
    }

    /**
     * Recomputes visibleSlots (cursor positions) and totalRows (laid-out lines) for the current
     * menu.
     */
    public void computeVisibleItems() {
        visibleSlots = 0;
        totalRows = 0;
        // visibleIndexes refers to the current menu's own options array, so it changes whenever
        // currentItem changes and computeVisibleItems runs again.
        visibleIndexes = currentItem.options.values;
        visibleCount = currentItem.options.count;
        if (textMode) {
            // In text mode the slot count is the child's lineCounts[0], which bounds scrollText.
            visibleSlots = items[visibleIndexes[0]].lineCounts[0];
            totalRows = visibleSlots;
        }
        else {
            // Single-line items add one slot and their first line count; multiline items add one
            // slot per entry and the line count of each entry.
            for (int i = 0; i < visibleCount; i++) {
                TextItem item = items[visibleIndexes[i]];
                if (item.multiline == false) {
                    visibleSlots++;
                    totalRows += item.lineCounts[0];
                }
                else {
                    visibleSlots += item.count;
                    for (int j = 0; j < item.count; j++) {
                        totalRows += item.lineCounts[j];
                    }
                }
            }
        }
    }

    /**
     * Hook called after a choice value is set during layout; it does nothing here.
     */
    public void onItemRendered(int itemCode) {
    }

  /**
   * Draws the soft key labels from the label strip image in the bottom corners;
   * the first index is drawn on the left (index 6 blinks), the second on the right.
   */
 public static void drawSoftKeys(Graphics graphics, int indexDown, int indexUp){
  // The clip is reset to the full screen first so labels draw even after a narrower clip in paint.
  graphics.setClip(0, 0, RaceGame.screenWidth, RaceGame.screenHeight);
  int x=2;int y=2;

  // A negative index hides that label, as paint does for the left key in text mode; the anchor
  // value 24 is TOP | RIGHT, placing the label two pixels from the right and bottom edges.
  if( indexUp >= 0) {
     Draw.drawRegion(graphics, fontImage, 0, indexUp * charHeight, charWidth, charHeight, 0, RaceGame.screenWidth - x, RaceGame.screenHeight - charHeight - y, 24);  //dol
  }
  // The anchor value 20 is TOP | LEFT; strip 6 is drawn from 6 pixels into the image, so its
  // leftmost 6 pixels are cut off.
  if( indexDown >= 0) {
   if(indexDown==6) {
        if((-LapTracker.timeLeft % 1500 )< 750) Draw.drawRegion(graphics, fontImage, 6, indexDown * charHeight, charWidth - 6, charHeight, 0, x , RaceGame.screenHeight - charHeight - y, 20);  //dol
   }
   else {
           Draw.drawRegion(graphics, fontImage, 0, indexDown * charHeight, charWidth, charHeight, 0, x , RaceGame.screenHeight - charHeight - y, 20);  //dol
   }
  }

    }

}
