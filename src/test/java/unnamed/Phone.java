package unnamed;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import javax.microedition.midlet.MIDlet;

import root.MyMidlet;

/**
 * Runs root.MyMidlet in MicroEmulator's headless device and presses its keys as a user does.
 */
final class Phone {
    /**
     * Codes of the '*' and '#' keys.
     */
    static final int STAR = 42, HASH = 35;
    /**
     * Game and soft keys are sent as these negative raw codes.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static RaceGame start() throws Exception {
        return start("memory");
    }

    /**
     * Starts the MIDlet with the record store kept in "memory" or in "file"s under user.home, and
     * waits for the main menu. A test class starts one MIDlet, as the game's state is static; it
     * starts again only after the game has exited, as after closing the phone's window.
     */
    static RaceGame start(String records) throws Exception {
        // The game's state is static, so a second MIDlet in this JVM would share it.
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        if (before instanceof MyMidlet) {
            throw new IllegalStateException("the game is still running: give each test its own class");
        }
        // Loading with the system class loader lets the tests see the same static RaceGame fields
        // as the game.
        Headless.main(new String[] {"--appclassloader", "system", "--rms", records, "root.MyMidlet"});
        // Screen 10 is the main menu.
        waitFor("main menu", () -> MIDletBridge.getCurrentMIDlet() instanceof MyMidlet && screen() == 10);
        return game();
    }

    /** From the root menu: New Race, the selected vehicle and track, then waits out the countdown. */
    static void startRace() throws InterruptedException {
        press(FIRE, FIRE, FIRE);
        // Screen 20 is the race; startDelay counts the countdown down to 0.
        waitFor("the race to start", () -> screen() == 20 && LapTracker.startDelay <= 0);
    }

    /** Puts the car on a checkpoint, facing along it, until the lap tracker has passed it. */
    static void driveTo(int checkpoint) throws InterruptedException {
        LapTracker laps = RaceGame.raceState;
        // The car is placed again on every poll, because the game loop may move it before the
        // tracker counts the checkpoint.
        waitFor("checkpoint " + checkpoint, () -> place(laps.checkpointX[checkpoint], laps.checkpointY[checkpoint],
                laps.checkpointAngle[checkpoint]) && laps.currentCheckpoint == checkpoint);
    }

    /** Sets the car down at (x, y) facing heading; true once the game loop has not moved it since. */
    static boolean place(int x, int y, int heading) {
        VehiclePhysics car = RaceGame.car;
        // Positions and heading are 16.16 fixed point. For example, x 1600 is passed as 1600 << 16
        // = 104857600.
        car.setPosition(x << 16, y << 16, heading << 16, VehiclePhysics.pitchOffset);
        try {
            // This gives the game loop time to run. If it moved the car, the result is false and
            // waitFor calls again.
            Thread.sleep(60);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return car.posX == x && car.posY == y && car.headingDeg == heading;
    }

    static RaceGame game() {
        return ((MyMidlet) MIDletBridge.getCurrentMIDlet()).game;
    }

    static int screen() {
        try {
            // screen is private and static, so it is read by reflection with a null instance.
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
            // A key pressed while inputLockMs > 0 would be lost.
            waitFor("the game to take keys", () -> game().inputLockMs <= 0);
            display().keyPressed(key);
            Thread.sleep(120);
            display().keyReleased(key);
            // The gap lets the release register before the next press.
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
        // Polls every 20 ms and fails after 15 s.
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
        // This is a reference check: the shown rows are that item's own option array.
        return screen() == 10 && menu.visibleIndexes == menu.items[code].options.values;
    }

    /** The text of the menu row under the cursor. */
    static String selectedRow() {
        MainMenu menu = RaceGame.mainMenu;
        // cursorItem indexes the visible rows, which map to item indexes.
        return menu.items[menu.visibleIndexes[menu.cursorItem]].text;
    }
}
