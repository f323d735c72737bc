package pl.lorrato.privatemessages.bukkit.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static text helpers.
 */
public class StringUtils {

    // A word with the spaces around it; leading spaces only occur before the first word.
    private static final Pattern WORD_WITH_SPACES = Pattern.compile("\\s*\\S+\\s*|\\s+");

    /**
     * Joins the list's entries with ", ", e.g. for showing the accepted date formats.
     */
    public static String getStringFromList(List<String> list) {
        return String.join(", ", list);
    }

    /**
     * Splits the message into words that keep their trailing spaces, so concatenating the words
     * gives back the message unchanged.
     */
    public static List<String> getWordsFromMessage(String message) {
        List<String> words = new ArrayList<>();
        Matcher matcher = WORD_WITH_SPACES.matcher(message);
        // Each find() resumes where the last match ended, so a word takes its trailing spaces. A
        // message of only spaces yields one element, and an empty message yields none.
        while (matcher.find()) {
            words.add(matcher.group());
        }
        return words;
    }
}
