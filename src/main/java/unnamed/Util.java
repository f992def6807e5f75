package unnamed;

import java.util.Random;

/**
 * The game's random numbers; Terrain reseeds them so that a map always grows the same landscape.
 */
public final class Util {
    /**
     * One shared generator: reseeding it fixes every later draw, ErrorLog.random included.
     */
    public static final Random random = new Random();

    /**
     * @return a value from 0 to n - 1
     */
    public static int nextInt(int n) {
        // n must be positive.
        return random.nextInt(n);
    }
}
