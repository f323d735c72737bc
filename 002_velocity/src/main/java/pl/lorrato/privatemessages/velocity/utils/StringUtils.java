package pl.lorrato.privatemessages.velocity.utils;

import java.util.List;
import java.util.regex.Matcher;

public class StringUtils {

    /**
     * Joins the entries with ", ", e.g. ["yyyy-MM-dd_HH:mm", "yyyy-MM-dd_HH:mm:ss"] gives
     * "yyyy-MM-dd_HH:mm, yyyy-MM-dd_HH:mm:ss". The result is quoted for use as a replaceAll
     * replacement, so "$" and "\" in it stay literal.
     */
    public static String getStringFromList(List<String> list) {
        // An empty list gives "". A null entry would appear as "null".
        return Matcher.quoteReplacement(String.join(", ", list));
    }
}
