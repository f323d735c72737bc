package pl.lorrato.privatemessages.bukkit.data;

/**
 * Pairs the time of a message with the other party's name. There are no setters, so a new record
 * replaces the old one.
 */
public class ConversationDetails {

    private long timestamp;
    private String interlocutor;

    public ConversationDetails(long timestamp, String interlocutor) {
        this.timestamp = timestamp;
        this.interlocutor = interlocutor;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getInterlocutor() {
        return interlocutor;
    }

}
