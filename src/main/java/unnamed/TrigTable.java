package unnamed;

/**
 * Sine and cosine in degrees, scaled by 16384 (14 fraction bits), for any int angle, and an
 * integer square root.
 */
public class TrigTable {
    // sin of 0 to 90 degrees
    private static final int[] table = new int[91];

    static {
        for (int i = 0; i <= 90; i++) {
            // Rounded to nearest: 30 degrees gives 8192, 90 degrees gives 16384.
            table[i] = (int) (Math.sin(Math.toRadians(i)) * 16384 + 0.5);
        }
    }

    public static int sin(int deg) {
        // Java's % keeps the sign, so -30 stays -30 here and becomes 330 below.
        deg %= 360;
        if (deg < 0) {
            deg += 360;
        }
        if (deg <= 90) {
            return table[deg];
        } else if (deg <= 180) {
            return table[180 - deg];
        } else if (deg <= 270) {
            return -table[deg - 180];
        }
        return -table[360 - deg];
    }

    public static int cos(int deg) {
        return sin(deg + 90);
    }

    public static int sqrt(int n) {
        // Truncates: sqrt(10) is 3.
        return (int) Math.sqrt(n);
    }
}
