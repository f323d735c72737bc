/*
 * Carries the messages a retrieval returned, an optional error, and a flag saying the list holds
 * every stored message. withError sets the error and returns this same instance, so it can be
 * chained onto the constructor.
 */
package pl.lorrato.privatemessages.bukkit.data;

import java.util.List;

import pl.lorrato.privatemessages.Message;

public class MessagesRetrievalResult {

    private boolean containsAllStoredMessages = false;
    private MessagesRetrievalError error = null;
    private List<Message> messages = null;

    public MessagesRetrievalResult(List<Message> messages) {
        this.messages = messages;
    }

    public MessagesRetrievalResult withError(MessagesRetrievalError error) {
        this.error = error;
        return this;
    }

    public MessagesRetrievalError getError() {
        return error;
    }

    /**
     * No error set means the retrieval succeeded. A later call to withError overwrites any earlier
     * error.
     */
    public boolean hasError() {
        return getError() != null;
    }

    public boolean containsAllStoredMessages() {
        return containsAllStoredMessages;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public void markContainsAllStoredMessages() {
        containsAllStoredMessages = true;
    }

}
