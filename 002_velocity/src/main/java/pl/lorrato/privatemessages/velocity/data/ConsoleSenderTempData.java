package pl.lorrato.privatemessages.velocity.data;

import java.util.List;

import pl.lorrato.privatemessages.Message;
import pl.lorrato.privatemessages.bukkit.data.ConversationDetails;

/**
 * Keeps the proxy console's recent conversation partners, which the reply command uses when the
 * console replies. Each partner is flagged as a backend console, the proxy console or a player.
 */
public class ConsoleSenderTempData {

    private ConversationDetails lastMessageSender = null;
    private ConversationDetails lastMessageRecipient = null;

    /**
     * These flags are set separately from the name fields, so callers must keep them in step with
     * the matching setter. At most one of the two flags of a partner is true.
     */
    private boolean lastMessageSenderIsConsole = false;
    private boolean lastMessageRecipientIsConsole = false;
    private boolean lastMessageSenderIsProxyConsole = false;
    private boolean lastMessageRecipientIsProxyConsole = false;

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
     * The recipient wins whenever one is recorded, however old it is compared to the last sender.
     */
    public String getLastMessageRecipientOrSender() {
        if (lastMessageRecipient != null)
            return getLastMessageRecipient();
        return getLastMessageSender();
    }

    public boolean isLastMessageRecipientOrSenderConsole() {
        if (lastMessageRecipient != null)
            return lastMessageRecipientIsConsole;
        return lastMessageSenderIsConsole;
    }

    public boolean isLastMessageRecipientOrSenderProxyConsole() {
        if (lastMessageRecipient != null)
            return lastMessageRecipientIsProxyConsole;
        return lastMessageSenderIsProxyConsole;
    }

    /**
     * True when the last sender is newer than the last recipient; on equal timestamps the recipient
     * wins. Decides which entry the interlocutor getters below read.
     */
    private boolean isLastMessageInterlocutorSender() {
        ConversationDetails lastMessageSender = this.lastMessageSender;
        ConversationDetails lastMessageRecipient = this.lastMessageRecipient;

        if (lastMessageSender == null)
            return false;
        if (lastMessageRecipient == null)
            return true;
        return lastMessageSender.getTimestamp() > lastMessageRecipient.getTimestamp();
    }

    /**
     * The newer of the last sender and the last recipient, or null when nothing is recorded.
     */
    public String getLastMessageInterlocutor() {
        return isLastMessageInterlocutorSender() ? getLastMessageSender() : getLastMessageRecipient();
    }

    public boolean isLastMessageInterlocutorConsole() {
        return isLastMessageInterlocutorSender() ? lastMessageSenderIsConsole : lastMessageRecipientIsConsole;
    }

    public boolean isLastMessageInterlocutorProxyConsole() {
        return isLastMessageInterlocutorSender() ? lastMessageSenderIsProxyConsole : lastMessageRecipientIsProxyConsole;
    }

    public boolean isLastMessageSenderConsole() {
        return lastMessageSenderIsConsole;
    }

    public boolean isLastMessageSenderProxyConsole() {
        return lastMessageSenderIsProxyConsole;
    }

    /**
     * The last sender is a backend server's console.
     */
    public synchronized void markLastMessageSenderAsConsole() {
        this.lastMessageSenderIsConsole = true;
        this.lastMessageSenderIsProxyConsole = false;
    }

    public synchronized void markLastMessageRecipientAsConsole() {
        this.lastMessageRecipientIsConsole = true;
        this.lastMessageRecipientIsProxyConsole = false;
    }

    public synchronized void markLastMessageSenderAsProxyConsole() {
        this.lastMessageSenderIsProxyConsole = true;
        this.lastMessageSenderIsConsole = false;
    }

    public synchronized void markLastMessageRecipientAsProxyConsole() {
        this.lastMessageRecipientIsProxyConsole = true;
        this.lastMessageRecipientIsConsole = false;
    }

    public synchronized void markLastMessageSenderAsPlayer() {
        this.lastMessageSenderIsConsole = false;
        this.lastMessageSenderIsProxyConsole = false;
    }

    public synchronized void markLastMessageRecipientAsPlayer() {
        this.lastMessageRecipientIsConsole = false;
        this.lastMessageRecipientIsProxyConsole = false;
    }

    /**
     * The entry is stamped with the wall-clock time; that time is what decides the newest
     * interlocutor.
     */
    public synchronized void setLastMessageSender(String sender) {
        lastMessageSender = new ConversationDetails(System.currentTimeMillis(), sender);
    }

    public synchronized void setLastMessageRecipient(String recipient) {
        lastMessageRecipient = new ConversationDetails(System.currentTimeMillis(), recipient);
    }

    /**
     * Null means no deletion is pending; it is volatile so the unsynchronized getter sees the
     * latest value.
     */
    private volatile List<Message> messagesAwaitingDeletionConfirmation = null;

    public List<Message> getMessagesAwaitingDeletionConfirmation() {
        return messagesAwaitingDeletionConfirmation;
    }

    public synchronized void setMessagesAwaitingDeletionConfirmation(List<Message> messages) {
        this.messagesAwaitingDeletionConfirmation = messages;
    }

}
