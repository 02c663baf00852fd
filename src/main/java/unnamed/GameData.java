package unnamed;

import java.util.Random;

public final class GameData {

    private static Random random = new Random();

    /** A random value between 0 and range, on range's side of zero. */
    public static int randomRange(int range) {
        if (range == 0) {
            return 0;
        }
        int value = (random.nextInt() & 0x7fffffff) % (range < 0 ? -range : range);
        return range < 0 ? -value : value;
    }
}
