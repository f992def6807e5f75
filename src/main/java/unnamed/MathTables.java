package unnamed;

/**
 * Whole-degree sine and cosine tables scaled by 1024, and the angle helpers built on them.
 * Constructing one fills the tables.
 */
public class MathTables {
    /**
     * Static and all zero until a MathTables is constructed. Before that cos returns 0 and
     * tanFixed throws ArithmeticException.
     */
    public static short[] sinTable = new short[360];
    public static short[] cosTable = new short[360];

    public MathTables() {
        for (int deg = 0; deg < 360; deg++) {
            double rad = Math.toRadians(deg);
            // Rounds half up: sin 90 is 1024 and sin 30 is 512.
            sinTable[deg] = (short) Math.floor(Math.sin(rad) * 1024 + 0.5);
            cosTable[deg] = (short) Math.floor(Math.cos(rad) * 1024 + 0.5);
        }
    }

    private static int wrap(int deg) {
        // Java's % keeps the sign, so -30 gives -30, and adding 360 makes it 330.
        deg %= 360;
        return deg < 0 ? deg + 360 : deg;
    }

    public static int sin(int deg) {
        return sinTable[wrap(deg)];
    }

    public static int cos(int deg) {
        return cosTable[wrap(deg)];
    }

    /**
     * The tangent scaled by 1024, 0 at 0: the renderer's view half-width and horizon roll.
     */
    public static int tanFixed(int deg) {
        // cos is 0 at 90 and 270, so those divide by zero. tanFixed(45) is 1024.
        return (sin(deg) << 10) / cos(deg);
    }

    public static int log2(int n) {
        int log = 0;
        // Rounds down: 64 gives 6, 100 gives 6, and anything up to 1 gives 0.
        while ((n >>= 1) > 0) {
            log++;
        }
        return log;
    }

    /**
     * The heading, 0 to 359, that points along (dx, dy). A heading h moves by (cos h, -sin h), so
     * 0 is +x and 90 is -y.
     */
    public static int atan2Degrees(int dx, int dy) {
        int ax = Math.abs(dx);
        int ay = Math.abs(dy);
        if (ax == 0 && ay == 0) {
            return 0;
        }
        int small = ax < ay ? ax : ay;
        int big = ax < ay ? ay : ax;
        // The angle from 0 to 45 whose tangent lies nearest to small / big.
        int tangent = (int) (((long) small << 10) / big);
        int angle = 0;
        // Doubling tangent compares it with the midpoint of two table tangents without halving.
        while (angle < 45 && tanFixed(angle) + tanFixed(angle + 1) < tangent << 1) {
            angle++;
        }
        // The octant steps reflect 0..45 into 0..359: beyond the diagonal, then left of the y
        // axis, then dy > 0, which lies below because 90 points to -y.
        if (ay > ax) {
            angle = 90 - angle;
        }
        if (dx < 0) {
            angle = 180 - angle;
        }
        if (dy > 0) {
            angle = 360 - angle;
        }
        // Turns 360, from angle 0 with dy > 0, back into 0.
        return angle % 360;
    }
}
