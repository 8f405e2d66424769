// Stand-in for the Bukkit server API: a number, or text that parses as one, else 0.
package org.bukkit.util;

public final class NumberConversions {

    public static double toDouble(Object object) {
        if (object instanceof Number) {
            return ((Number) object).doubleValue();
        }
        try {
            return Double.parseDouble(String.valueOf(object));
        } catch (NumberFormatException exception) {
            return 0;
        }
    }

    /**
     * Text such as "2.7" gives 2 here, as in toLong; Bukkit parses text only as a whole number and
     * gives 0.
     */
    public static int toInt(Object object) {
        return object instanceof Number ? ((Number) object).intValue() : (int) toDouble(object);
    }

    public static long toLong(Object object) {
        return object instanceof Number ? ((Number) object).longValue() : (long) toDouble(object);
    }

    public static float toFloat(Object object) {
        return (float) toDouble(object);
    }

    private NumberConversions() {
    }
}
