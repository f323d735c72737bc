/*
 * Holds the console's conversation memory: the last sender and last recipient as timestamped
 * ConversationDetails, each with a flag for whether that party was the console itself. It also
 * holds a list of messages awaiting deletion confirmation. ReplyCommand combines the getters for
 * its three reply modes, and the interlocutor is whichever record is newer. Setting a name never
 * touches its console flag, so callers keep the flags in step using the mark and unmark methods.
 * Writers are synchronized; readers are not.
 */
package pl.lorrato.privatemessages.bukkit.data;

import java.util.List;

import pl.lorrato.privatemessages.Message;

public class ConsoleSenderTempData {

    /**
     * Both fields stay null until the first message, and while they are null the matching name
     * getters return null.
     */
    private ConversationDetails lastMessageSender = null;
    private ConversationDetails lastMessageRecipient = null;

    /**
     * These flags are separate from the details objects: replacing a sender or recipient keeps the
     * old flag until mark or unmark is called.
     */
    private boolean lastMessageSenderIsConsole = false;
    private boolean lastMessageRecipientIsConsole = false;

    public String getLastMessageSender() {
        if (lastMessageSender != null)
            return lastMessageSender.getInterlocutor();
        return null;
    }

    public String getLastMessageRecipient() {
        if (lastMessageRecipient != null)
            return lastMessageRecipient.getInterlocutor();
        return null;
    }

    /**
     * A recorded recipient always wins, whatever the timestamps say; only when there is none does
     * this fall back to the sender, which may also be null.
     */
    public String getLastMessageRecipientOrSender() {
        if (lastMessageRecipient != null)
            return getLastMessageRecipient();
        return getLastMessageSender();
    }

    /**
     * This uses the same null test as getLastMessageRecipientOrSender, so the flag returned always
     * matches the name chosen there.
     */
    public boolean isLastMessageRecipientOrSenderConsole() {
        if (lastMessageRecipient != null)
            return lastMessageRecipientIsConsole;
        return lastMessageSenderIsConsole;
    }
    
    public String getLastMessageInterlocutor() {
        return isLastMessageInterlocutorSender() ? getLastMessageSender() : getLastMessageRecipient();
    }

    /**
     * True when the last sender is newer than the last recipient (or the only one recorded).
     */
    protected boolean isLastMessageInterlocutorSender() {
        // Each field is read once into a local, so the null checks and the comparison see the same
        // objects even if a setter replaces a field in between.
        ConversationDetails lastMessageSender = this.lastMessageSender;
        ConversationDetails lastMessageRecipient = this.lastMessageRecipient;

        // With no sender recorded this returns false, so the interlocutor methods read the
        // recipient side, which may itself be empty.
        if (lastMessageSender == null)
            return false;
        if (lastMessageRecipient == null)
            return true;
        // The comparison is strict: a sender at 500 ms against a recipient at 400 ms picks the
        // sender, while equal times pick the recipient.
        return lastMessageSender.getTimestamp() > lastMessageRecipient.getTimestamp();
    }

    public boolean isLastMessageSenderConsole() {
        return lastMessageSenderIsConsole;
    }

    public boolean isLastMessageRecipientConsole() {
        return lastMessageRecipientIsConsole;
    }
    
    public boolean isLastMessageInterlocutorConsole() {
        return isLastMessageInterlocutorSender() ? lastMessageSenderIsConsole : lastMessageRecipientIsConsole;
    }

    public synchronized void markLastMessageSenderAsConsole() {
        this.lastMessageSenderIsConsole = true;
    }

    public synchronized void markLastMessageRecipientAsConsole() {
        this.lastMessageRecipientIsConsole = true;
    }

    public synchronized void unmarkLastMessageSenderAsConsole() {
        this.lastMessageSenderIsConsole = false;
    }

    public synchronized void unmarkLastMessageRecipientAsConsole() {
        this.lastMessageRecipientIsConsole = false;
    }

    public synchronized void setLastMessageSender(String sender) {
        // The timestamp is wall-clock milliseconds at the time of the call, and it is what
        // isLastMessageInterlocutorSender compares.
        lastMessageSender = new ConversationDetails(System.currentTimeMillis(), sender);
    }

    public synchronized void setLastMessageRecipient(String recipient) {
        lastMessageRecipient = new ConversationDetails(System.currentTimeMillis(), recipient);
    }

    /**
     * The field is volatile, so the unsynchronized getter sees the most recently assigned list.
     */
    private volatile List<Message> messagesAwaitingDeletionConfirmation = null;          // messages waiting for a deletion
                                                                                        // confirmation, null if none

    public List<Message> getMessagesAwaitingDeletionConfirmation() {
        return messagesAwaitingDeletionConfirmation;
    }

    public synchronized void setMessagesAwaitingDeletionConfirmation(List<Message> messages) {
        this.messagesAwaitingDeletionConfirmation = messages;
    }

}
