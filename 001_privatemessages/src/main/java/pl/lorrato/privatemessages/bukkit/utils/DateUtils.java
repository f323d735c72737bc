package pl.lorrato.privatemessages.bukkit.utils;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import pl.lorrato.privatemessages.bukkit.PrivateMessages;

/**
 * Static date helpers.
 */
public class DateUtils {

    /**
     * Formats epoch milliseconds in the configured time zone.
     */
    public static String getFormattedDate(long epochMillis, DateTimeFormatter formatter) {
        // The zone setting is read again on every call, and ZoneId.of throws on an unknown
        // TIME_ZONE.
        ZoneId zone = ZoneId.of(PrivateMessages.get().getSettings().TIME_ZONE);
        return Instant.ofEpochMilli(epochMillis).atZone(zone).format(formatter);
    }
}
