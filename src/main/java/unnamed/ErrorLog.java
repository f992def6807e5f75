package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Static helpers of the game: error reports, one-record stores, splitting of the packed lists and
 * the text drawn over the race.
 */
public final class ErrorLog {
    /**
     * Set by init and setCanvas. report needs display, so init must run before any error can be
     * reported.
     */
    public static MIDlet midlet;
    public static Display display;
    public static Displayable canvas;

    public static void init(MIDlet owner, Display screen) {
        midlet = owner;
        display = screen;
    }

    /**
     * Keeps the game canvas and shows it; nothing else makes it current.
     */
    public static void setCanvas(Displayable game) {
        canvas = game;
        display.setCurrent(game);
    }

    /**
     * Prints the error and shows it in an alert, which leads back to the canvas once it is set.
     */
    public static void report(Throwable e, String where) {
        System.out.println(where + ": " + e);
        e.printStackTrace();
        Alert alert = new Alert("Error", where + ": " + e, null, AlertType.ERROR);
        // The alert stays until the user dismisses it.
        alert.setTimeout(Alert.FOREVER);
        if (canvas != null) {
            // After dismissal the display returns to the canvas. Before setCanvas there is nothing
            // to return to, so only the alert is shown.
            display.setCurrent(alert, canvas);
        } else {
            display.setCurrent(alert);
        }
    }

    /**
     * Stores data as the only record of the record store called name, replacing the old one.
     */
    public static void save(String name, byte[] data) {
        try {
            // true creates the store on first save.
            RecordStore store = RecordStore.openRecordStore(name, true);
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            if (records.hasNextElement()) {
                // Overwrites the first record found. Only one is ever added here, so the store
                // keeps a single record.
                store.setRecord(records.nextRecordId(), data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            records.destroy();
            store.closeRecordStore();
        } catch (Exception e) {
            // Failures are reported and not thrown, so callers go on as if saved.
            report(e, "Save " + name);
        }
    }

    /**
     * @return the record stored under name, or null when there is none
     */
    public static byte[] load(String name) {
        try {
            // false does not create the store. A missing store throws
            // RecordStoreNotFoundException, which counts as nothing saved rather than an error.
            RecordStore store = RecordStore.openRecordStore(name, false);
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            byte[] data = records.hasNextElement() ? records.nextRecord() : null;
            records.destroy();
            store.closeRecordStore();
            return data;
        } catch (RecordStoreNotFoundException e) {
            return null;
        } catch (Exception e) {
            report(e, "Load " + name);
            return null;
        }
    }

    /**
     * Every piece between separators, empty ones included; a trailing separator leaves an empty
     * last piece.
     */
    public static String[] split(String text, char separator) {
        int count = 1;
        // One piece more than there are separators. "a,,b," gives "a", "", "b", "".
        for (int i = text.indexOf(separator); i != -1; i = text.indexOf(separator, i + 1)) {
            count++;
        }
        String[] pieces = new String[count];
        int start = 0;
        for (int k = 0; k < count - 1; k++) {
            int end = text.indexOf(separator, start);
            pieces[k] = text.substring(start, end);
            start = end + 1;
        }
        pieces[count - 1] = text.substring(start);
        return pieces;
    }

    public static int parseInt(String piece) {
        // Spaces around the number are allowed. NumberFormatException reaches the caller.
        return Integer.parseInt(piece.trim());
    }

    /**
     * @return a random value from -range to range
     */
    public static int random(int range) {
        // range 3 draws nextInt(7), giving 0..6, minus 3, so -3..3. range 0 always gives 0. A
        // negative range makes nextInt throw.
        return Util.nextInt(2 * range + 1) - range;
    }

    /**
     * Draws text centred on x, over a shadow in shadowColour moved offset pixels down and right.
     */
    public static void drawText(Graphics g, String text, int x, int y, int shadowColour, int offset, int colour) {
        g.setColor(shadowColour);
        // The shadow is drawn first so the text covers its overlap.
        g.drawString(text, x + offset, y + offset, Graphics.HCENTER | Graphics.TOP);
        g.setColor(colour);
        g.drawString(text, x, y, Graphics.HCENTER | Graphics.TOP);
    }
}
