/*
 * Helpers that all work through the plugin instance to reach its settings, storage, managers,
 * server and messenger. The largest part turns a history query typed as words into one storage
 * lookup: the word count picks the form, each date word is parsed with the configured formatters
 * and converted to epoch milliseconds in the configured time zone, and any failure comes back as
 * an empty MessagesRetrievalResult carrying an error instead of an exception. The other helpers
 * reload configuration in a fixed order, Base64-encode the sounds configuration file, build
 * player-name completions that respect vanish, check integration ignore lists, join command
 * arguments and map server names to display names.
 */
package pl.lorrato.privatemessages.velocity.utils;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.proxy.Player;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import pl.lorrato.privatemessages.Message;
import pl.lorrato.privatemessages.velocity.PrivateMessages;
import pl.lorrato.privatemessages.bukkit.data.DateRelationType;
import pl.lorrato.privatemessages.bukkit.data.MessagesRetrievalError;
import pl.lorrato.privatemessages.bukkit.data.MessagesRetrievalResult;
import pl.lorrato.privatemessages.velocity.managers.PluginConfig;

public class MainUtils {
    private PrivateMessages instance;

    public MainUtils(PrivateMessages plugin) {
        instance = plugin;
    }

    /**
     * The order matters: the files are reloaded first so messages, settings and sounds load from
     * fresh content, and the prefix is copied last so it comes from the newly loaded messages
     * rather than the previous ones.
     */
    public void reloadPlugin() {
        instance.getManagers().getConfigManagers().reloadConfigs();
        instance.getMessages().load(instance.getManagers().getConfigManagers().getLangConfigManager());
        instance.getSettings().load(instance.getManagers().getConfigManagers().getMainConfigManager());
        instance.getManagers().getSoundConfigurationsManager().load();
        instance.getMessenger().setDefaultPrefix(instance.getMessages().PLUGIN_PREFIX);
    }
    /**
     * The file bytes are decoded and re-encoded with the platform default charset before Base64
     * encoding; if reading fails, the stack trace is printed and the Base64 of an empty builder is
     * returned, which is an empty result.
     */
    public String getEncodedSoundsConfigurationFileContent() {
        PluginConfig config = instance.getManagers().getConfigManagers().getSoundsConfigManager();
        File file = config.getFile();
        StringBuilder content = new StringBuilder();
        try {
            byte[] fileContentBytes = Files.readAllBytes(file.toPath());
            content.append(new String(fileContentBytes));
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return Base64.getEncoder().encodeToString(content.toString().getBytes());
    }

    /**
     * Names are matched case-insensitively by prefix but added with their real case: "st" matches
     * "Steve" and adds "Steve". A null or empty argument lists every visible player, and the order
     * follows getAllPlayers.
     */
    public List<String> getApplicablePlayerCompletions(CommandSource sender, String playerArg) {
        List<String> completions = new ArrayList<>();
        boolean player_arg_not_empty = (playerArg!=null) && !playerArg.isEmpty();
        // Vanished players are dropped only when vanish is supported and the sender lacks
        // pm.vanishbypass; otherwise the vanish state is never queried.
        boolean vanish_support = instance.getManagers().getIntegrationsManager().isVanishSupported();
        boolean sender_vanish_bypass = sender.hasPermission("pm.vanishbypass");
        for (Player player : instance.getServer().getAllPlayers()) {
            if (vanish_support) {
                if (instance.getVanish().isVanished(player) && !sender_vanish_bypass) continue;
            }
            if (player_arg_not_empty) { // If input is present
                if (player.getUsername().toLowerCase().startsWith(playerArg.toLowerCase())) {
                    completions.add(player.getUsername());
                }
            }
            else {
                completions.add(player.getUsername());
            }
        }
        return completions;
    }

    /**
     * Uses the Essentials and CMI ignore maps whose lists are respected in the settings, empty
     * until first loaded. Names are compared exactly, so case must match.
     */
    public boolean isIgnoredOnSupportedIntegrations(String ignoredName, String ignoringName) {
        // Each integration is queried only when its respect flag is on, because && stops at a
        // false flag. The list looked up belongs to ignoringName and is searched for ignoredName.
        return (instance.getSettings().ESSENTIALS_IGNORE_RESPECT
                    && instance.getManagers().getIntegrationsManager().getIgnoredOnEssentials(ignoringName).contains(ignoredName))
                || (instance.getSettings().CMI_IGNORE_RESPECT
                    && instance.getManagers().getIntegrationsManager().getIgnoredOnCMI(ignoringName).contains(ignoredName));
    }

    /**
     * Formatters are tried in their configured order and the first one that parses wins; null
     * comes back when none match, and also when the formatter list is empty.
     */
    public LocalDateTime getLocalDateTimeFromCommandString(String dateTimeStr) {
        LocalDateTime localDateTime = null;
        for (DateTimeFormatter formatter : instance.getSettings().IN_COMMAND_DATETIME_FORMATTERS) {
            try {
                localDateTime = LocalDateTime.parse(dateTimeStr, formatter);
                break;
            }
            catch(DateTimeParseException e) {}
        }
        return localDateTime;
    }
    /**
     * Parses a history query written as words separated by single spaces.
     */
    public MessagesRetrievalResult getMessagesMatchingExpression(String expression) {
        long timestamp = 0;
        List<Message> messages = new ArrayList<>();
        // Splitting on a single space makes doubled spaces produce empty words: "a  b" gives three
        // parts. Trailing empty words are dropped, so an expression of spaces alone gives zero
        // parts.
        String[] parts = expression.split(" ");

        // Set only by the single-word ALL form; the final result is marked from it.
        boolean allMessagesOnServer = false;

        if (parts.length==0) {
            return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_EXPRESSION);
        }
        // One word is ALL or a comma-separated id list: "3,7,12" looks up ids 3, 7 and 12, while
        // "3,x" or "3,,7" returns INVALID_MESSAGE_ID before storage is called.
        if (parts.length==1) {
            if (parts[0].equalsIgnoreCase("ALL")) {
                messages = instance.getStorage().getMessagesFromHistory();
                allMessagesOnServer = true;
            } else {
                String[] ids = parts[0].split(",");
                List<Long> idsList = new ArrayList<>();
                for (String id : ids) {
                    try {
                        Long msgId = Long.parseLong(id);
                        idsList.add(msgId);
                    }
                    catch(NumberFormatException ex) {
                        return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_MESSAGE_ID);
                    }
                }
                messages = instance.getStorage().getMessagesFromHistory(idsList);
            }
        }
        else if (parts.length==2) {
            // Trailing empty items are dropped by split, so "steve," yields one name and is
            // treated as a single player.
            String[] namesPair = parts[0].split(",");
            if (namesPair.length>2) {
                return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_EXPRESSION);
            }
            boolean isNamesPair = namesPair.length==2;
            String player1 = namesPair[0];
            String player2 = null;
            if (isNamesPair) {
                player2 = namesPair[1];
            }
            if (parts[1].equalsIgnoreCase("ALL")) {
                if (!isNamesPair) {
                    messages = instance.getStorage().getMessagesFromHistory(player1);
                } else {
                    messages = instance.getStorage().getMessagesFromHistory(player1, player2);
                }
            } else {
                boolean isValidDateTimePresent = true;
                String dateTimeStr = parts[1];
                Instant instant = null;
                // The datetime is checked before the keyword, so a bad datetime and a bad keyword
                // together report INVALID_DATETIME_FORMAT.
                LocalDateTime localDateTime = getLocalDateTimeFromCommandString(dateTimeStr); // Try to convert
                if (localDateTime == null) {
                    return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_DATETIME_FORMAT);
                }
                // Convert using configured time zone
                instant = localDateTime.atZone(ZoneId.of(instance.getSettings().TIME_ZONE)).toInstant();
                // The same wall-clock time gives different milliseconds per zone: in a UTC+2 zone
                // the value is two hours (7,200,000 ms) less than in UTC.
                timestamp = instant.toEpochMilli();
                // An unknown keyword is an invalid expression, but only after the datetime has parsed.
                switch (parts[0].toUpperCase()) {
                    case "BEFORE":
                        if (!isValidDateTimePresent) return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_DATETIME_FORMAT);
                        // The keyword only selects the DateRelationType passed to storage; its
                        // meaning is applied there. The other three cases follow the same pattern.
                        messages = instance.getStorage().getMessagesFromHistoryRelativeToDate(timestamp, DateRelationType.BEFORE);
                        break;
                    case "AFTER":
                        if (!isValidDateTimePresent) return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_DATETIME_FORMAT);
                        messages = instance.getStorage().getMessagesFromHistoryRelativeToDate(timestamp, DateRelationType.AFTER);
                        break;
                    case "TO":
                        if (!isValidDateTimePresent) return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_DATETIME_FORMAT);
                        messages = instance.getStorage().getMessagesFromHistoryRelativeToDate(timestamp, DateRelationType.TO);
                        break;
                    case "SINCE":
                        if (!isValidDateTimePresent) return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_DATETIME_FORMAT);
                        messages = instance.getStorage().getMessagesFromHistoryRelativeToDate(timestamp, DateRelationType.SINCE);
                        break;
                    default:
                        return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_EXPRESSION);
                }
            }
        }
        else if (parts.length==3) {
            if (parts[0].equalsIgnoreCase("RANGE")) {
                String startDateTimeStr = parts[1];
                String endDateTimeStr = parts[2];

                Instant startInstant = null;
                Instant endInstant = null;
                LocalDateTime startLocalDateTime = getLocalDateTimeFromCommandString(startDateTimeStr); // Try to convert
                LocalDateTime endLocalDateTime = getLocalDateTimeFromCommandString(endDateTimeStr); // Try to convert

                // Both dates are parsed before either is checked, and either one failing gives
                // INVALID_DATETIME_FORMAT.
                if (startLocalDateTime == null || endLocalDateTime == null) {
                    return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_DATETIME_FORMAT);
                }

                startInstant = startLocalDateTime.atZone(ZoneId.of(instance.getSettings().TIME_ZONE)).toInstant();
                endInstant = endLocalDateTime.atZone(ZoneId.of(instance.getSettings().TIME_ZONE)).toInstant();

                long startTimestamp = startInstant.toEpochMilli();
                long endTimestamp = endInstant.toEpochMilli();
                // Both bounds are passed to storage as given, in the order typed.
                messages = instance.getStorage().getMessagesFromHistoryInDatesRange(startTimestamp, endTimestamp);
            }
            else {
                String[] namesPair = parts[0].split(",");
                String dateTimeStr = parts[2];

                Instant instant = null;
                // As in the two-word form, the datetime is parsed before the keyword, so its
                // format error takes precedence.
                LocalDateTime localDateTime = getLocalDateTimeFromCommandString(dateTimeStr); // Try to convert
                if (localDateTime == null) {
                    return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_DATETIME_FORMAT);
                }
                // Convert using configured time zone
                instant = localDateTime.atZone(ZoneId.of(instance.getSettings().TIME_ZONE)).toInstant();
                timestamp = instant.toEpochMilli();
                // With one name the whole first word, not namesPair[0], is passed on; with three
                // or more names only the first two are used, since this branch has no upper limit
                // on the count.
                if (namesPair.length < 2) {
                    String playerName = parts[0];
                    switch (parts[1].toUpperCase()) {
                        case "BEFORE":
                            messages = instance.getStorage().getPlayerMessagesFromHistoryRelativeToDate(playerName, timestamp, DateRelationType.BEFORE);
                            break;
                        case "AFTER":
                            messages = instance.getStorage().getPlayerMessagesFromHistoryRelativeToDate(playerName, timestamp, DateRelationType.AFTER);
                            break;
                        case "TO":
                            messages = instance.getStorage().getPlayerMessagesFromHistoryRelativeToDate(playerName, timestamp, DateRelationType.TO);
                            break;
                        case "SINCE":
                            messages = instance.getStorage().getPlayerMessagesFromHistoryRelativeToDate(playerName, timestamp, DateRelationType.SINCE);
                            break;
                        default:
                            return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_EXPRESSION);
                    }
                } else {
                    String player1 = namesPair[0];
                    String player2 = namesPair[1];
                    switch (parts[1].toUpperCase()) {
                        case "BEFORE":
                            messages = instance.getStorage().getPlayersPairMessagesFromHistoryRelativeToDate(player1, player2, timestamp, DateRelationType.BEFORE);
                            break;
                        case "AFTER":
                            messages = instance.getStorage().getPlayersPairMessagesFromHistoryRelativeToDate(player1, player2, timestamp, DateRelationType.AFTER);
                            break;
                        case "TO":
                            messages = instance.getStorage().getPlayersPairMessagesFromHistoryRelativeToDate(player1, player2, timestamp, DateRelationType.TO);
                            break;
                        case "SINCE":
                            messages = instance.getStorage().getPlayersPairMessagesFromHistoryRelativeToDate(player1, player2, timestamp, DateRelationType.SINCE);
                            break;
                        default:
                            return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_EXPRESSION);
                    }
                }
            }
        }
        else if (parts.length==4) {
            // With four parts, anything other than RANGE in the second position is an invalid
            // expression.
            if (parts[1].equalsIgnoreCase("RANGE")) {
                // Four words are "<name>[,<name>] RANGE <start> <end>"; the dates are parsed and
                // checked before the names are split.
                String startDateTimeStr = parts[2];
                String endDateTimeStr = parts[3];

                Instant startInstant = null;
                Instant endInstant = null;
                LocalDateTime startLocalDateTime = getLocalDateTimeFromCommandString(startDateTimeStr); // Try to convert
                LocalDateTime endLocalDateTime = getLocalDateTimeFromCommandString(endDateTimeStr); // Try to convert

                if (startLocalDateTime == null || endLocalDateTime == null) {
                    return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_DATETIME_FORMAT);
                }

                startInstant = startLocalDateTime.atZone(ZoneId.of(instance.getSettings().TIME_ZONE)).toInstant();
                endInstant = endLocalDateTime.atZone(ZoneId.of(instance.getSettings().TIME_ZONE)).toInstant();

                long startTimestamp = startInstant.toEpochMilli();
                long endTimestamp = endInstant.toEpochMilli();

                String[] namesPair = parts[0].split(",");
                // Again the whole first word is the single name, and a list of three or more names
                // uses only its first two.
                if (namesPair.length < 2) {
                    String playerName = parts[0];
                    messages = instance.getStorage().getPlayerMessagesFromHistoryInDatesRange(playerName, startTimestamp, endTimestamp);
                }
                else {
                    String player1 = namesPair[0];
                    String player2 = namesPair[1];
                    messages = instance.getStorage().getPlayersPairMessagesFromHistoryInDatesRange(player1, player2, startTimestamp, endTimestamp);
                }
            }
            else {
                return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_EXPRESSION);
            }
        }
        else {
            return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_EXPRESSION);
        }
        // Reached only on success; only the single-word ALL form marks the result as holding every
        // stored message.
        MessagesRetrievalResult result = new MessagesRetrievalResult(messages);
        if (allMessagesOnServer) result.markContainsAllStoredMessages();
        return result;
    }

    /**
     * Arguments are joined with one space between them and none at the end: ["hi", "there"] gives
     * "hi there". No arguments give an empty string, and empty arguments keep their spaces, so
     * ["a", "", "b"] gives "a  b".
     */
    public String getFullMessageFromMessageCommandArgs(String[] args) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i<args.length; i++) {
            String part = args[i];
            text.append(part);
            if ((i+1) < args.length) text.append(" ");
        }
        return text.toString();
    }

    /**
     * Names with no entry in SERVER_DISPLAYNAMES are returned unchanged as their own display name.
     */
    public String getServerDisplayName(String senderServer) {
        if (instance.getSettings().SERVER_DISPLAYNAMES.containsKey(senderServer)) {
            return instance.getSettings().SERVER_DISPLAYNAMES.get(senderServer);
        }
        return senderServer;
    }
}
