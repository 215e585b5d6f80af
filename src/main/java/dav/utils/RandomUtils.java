/*
 * Gives random numbers, booleans and alphanumeric strings from one shared Random, each range
 * taking min and leaving out max.
 */
package dav.utils;

import java.util.Random;

/**
 * Random values for test data; each range includes min and excludes max.
 */
public class RandomUtils {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final Random random = new Random();

    public static int getRandomInt(int min, int max) {
        // Random.nextInt throws IllegalArgumentException unless max - min is positive, so max must
        // exceed min.
        return min + random.nextInt(max - min);
    }

    public static long getRandomLong(long min, long max) {
        // nextDouble lies in [0, 1), so min=10, max=20 gives a value from 10 up to 19 after the
        // cast truncates.
        return min + (long) (random.nextDouble() * (max - min));
    }

    public static double getRandomDouble(double min, double max) {
        return min + random.nextDouble() * (max - min);
    }

    public static boolean getRandomBoolean() {
        return random.nextBoolean();
    }

    public static String getRandomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from the 62 letters and digits of CHARS.
            builder.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return builder.toString();
    }
}
