// Stand-in of the CMI plugin for tests and local runs: the chat setting read from its config.yml.
package com.Zrips.CMI;

public class ChatManager {
    private final boolean chatReplyToLastMessenger;

    ChatManager(boolean chatReplyToLastMessenger) {
        this.chatReplyToLastMessenger = chatReplyToLastMessenger;
    }

    /** config.yml key chat-reply-to-last-messenger (default false): /reply answers the last sender, not the last recipient. */
    public boolean isChatReplyToLastMessenger() {
        return chatReplyToLastMessenger;
    }
}
