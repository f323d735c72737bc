// Stand-in of the Essentials plugin for tests and local runs: the settings read from its config.yml.
package com.earth2me.essentials;

public class Settings {
    private final boolean lastMessageReplyRecipient;

    Settings(boolean lastMessageReplyRecipient) {
        this.lastMessageReplyRecipient = lastMessageReplyRecipient;
    }

    /** config.yml key last-message-reply-recipient (default true): /reply answers the last recipient, not the last sender. */
    public boolean isLastMessageReplyRecipient() {
        return lastMessageReplyRecipient;
    }
}
