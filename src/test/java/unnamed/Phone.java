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

    private static boolean started;

    /** Starts the MIDlet and waits for the main menu; one MIDlet a test class, as each class has its own JVM. */
    static RaceGame start() throws Exception {
        if (started) {
            throw new IllegalStateException("one MIDlet a JVM: give each test its own class");
        }
        started = true;
        Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "root.MyMidlet"});
        waitFor("main menu", () -> screen() == 10);
        return game();
    }

    /** From the root menu: New Race, the selected vehicle and track, then waits out the countdown. */
    static void startRace() throws InterruptedException {
        press(FIRE, FIRE, FIRE);
        waitFor("the race to start", () -> screen() == 20 && LapTracker.startDelay <= 0);
    }

    /** Puts the car on a checkpoint, facing along it, until the lap tracker has passed it. */
    static void driveTo(int checkpoint) throws InterruptedException {
        LapTracker laps = RaceGame.raceState;
        waitFor("checkpoint " + checkpoint, () -> {
            RaceGame.car.setPosition(laps.checkpointX[checkpoint] << 16, laps.checkpointY[checkpoint] << 16,
                    laps.checkpointAngle[checkpoint] << 16, VehiclePhysics.pitchOffset);
            return laps.currentCheckpoint == checkpoint;
        });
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

    /** Presses and releases each key in turn, once the game takes keys, each held over a few frames. */
    static void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            waitFor("the game to take keys", () -> game().inputLockMs <= 0);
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

    /** Whether the main menu shows the menu item with this code. */
    static boolean menuShown(int code) {
        MainMenu menu = RaceGame.mainMenu;
        return screen() == 10 && menu.visibleIndexes == menu.items[code].options.values;
    }

    /** The text of the menu row under the cursor. */
    static String selectedRow() {
        MainMenu menu = RaceGame.mainMenu;
        return menu.items[menu.visibleIndexes[menu.cursorItem]].text;
    }
}
