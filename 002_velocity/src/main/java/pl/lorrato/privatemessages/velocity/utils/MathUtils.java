package pl.lorrato.privatemessages.velocity.utils;

public class MathUtils {

    /**
     * True exactly when Integer.parseInt accepts the value, so callers may parse it afterwards.
     */
    public static boolean isInteger(String value) {
        try {
            // Null, empty and out-of-range text such as "2147483648" give false. "+5" gives true.
            Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return false;
        }

        return true;
    }
}
