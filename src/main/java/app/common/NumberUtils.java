/*
 * Turns a hit count into short display text for list items.
 */
package app.common;

import java.util.Locale;

/**
 * 列表里点击数的写法：一万以下照写，一万起记作"1.2万"
 */
public class NumberUtils {
    public static String formatHits(int hits) {
        if (hits < 10000) {
            return String.valueOf(hits);
        }
        // Divides in float and rounds to one decimal place, so 12345 gives 1.2万 and 99999 gives
        // 10.0万.
        return String.format(Locale.CHINA, "%.1f万", hits / 10000f);
    }
}
