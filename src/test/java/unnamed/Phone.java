package unnamed;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import root.MyMidlet;

/**
 * Runs root.MyMidlet in MicroEmulator's headless device and presses its keys as a user does.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static RaceGame start() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "root.MyMidlet"});
        waitFor("main menu", () -> screen() == 10);
        return game();
    }

    static RaceGame game() {
        return ((MyMidlet) MIDletBridge.getCurrentMIDlet()).game;
    }

    static int screen() {
        try {
            Field screen = RaceGame.class.getDeclaredField("screen");
            screen.setAccessible(true);
            return screen.getInt(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases each key in turn, each held over a few frames of the game loop. */
    static void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            display().keyPressed(key);
            Thread.sleep(120);
            display().keyReleased(key);
            Thread.sleep(150);
        }
    }

    static void hold(int key, long ms) throws InterruptedException {
        display().keyPressed(key);
        Thread.sleep(ms);
        display().keyReleased(key);
        Thread.sleep(100);
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** The text of the menu row under the cursor. */
    static String selectedRow() {
        MainMenu menu = RaceGame.mainMenu;
        return menu.items[menu.visibleIndexes[menu.cursorItem]].text;
    }
}
