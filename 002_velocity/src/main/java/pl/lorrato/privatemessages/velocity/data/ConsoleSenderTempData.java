package pl.lorrato.privatemessages.velocity.data;

/**
 * Keeps the proxy console's recent conversation partners, which the reply command uses when the
 * console replies. Each partner is flagged as a backend console, the proxy console or a player:
 * the Bukkit part's tracking plus the proxy-console flags.
 */
public class ConsoleSenderTempData extends pl.lorrato.privatemessages.bukkit.data.ConsoleSenderTempData {

    /**
     * Set separately from the name fields, like the backend-console flags. At most one of the two
     * flags of a partner is true.
     */
    private boolean lastMessageSenderIsProxyConsole = false;
    private boolean lastMessageRecipientIsProxyConsole = false;

    public boolean isLastMessageRecipientOrSenderProxyConsole() {
        if (getLastMessageRecipient() != null)
            return lastMessageRecipientIsProxyConsole;
        return lastMessageSenderIsProxyConsole;
    }

    public boolean isLastMessageInterlocutorProxyConsole() {
        return isLastMessageInterlocutorSender() ? lastMessageSenderIsProxyConsole : lastMessageRecipientIsProxyConsole;
    }

    public boolean isLastMessageSenderProxyConsole() {
        return lastMessageSenderIsProxyConsole;
    }

    /**
     * The last sender is a backend server's console.
     */
    @Override
    public synchronized void markLastMessageSenderAsConsole() {
        super.markLastMessageSenderAsConsole();
        this.lastMessageSenderIsProxyConsole = false;
    }

    @Override
    public synchronized void markLastMessageRecipientAsConsole() {
        super.markLastMessageRecipientAsConsole();
        this.lastMessageRecipientIsProxyConsole = false;
    }

    public synchronized void markLastMessageSenderAsProxyConsole() {
        unmarkLastMessageSenderAsConsole();
        this.lastMessageSenderIsProxyConsole = true;
    }

    public synchronized void markLastMessageRecipientAsProxyConsole() {
        unmarkLastMessageRecipientAsConsole();
        this.lastMessageRecipientIsProxyConsole = true;
    }

    public synchronized void markLastMessageSenderAsPlayer() {
        unmarkLastMessageSenderAsConsole();
        this.lastMessageSenderIsProxyConsole = false;
    }

    public synchronized void markLastMessageRecipientAsPlayer() {
        unmarkLastMessageRecipientAsConsole();
        this.lastMessageRecipientIsProxyConsole = false;
    }

}
