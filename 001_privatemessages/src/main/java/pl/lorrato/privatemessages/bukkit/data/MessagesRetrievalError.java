/*
 * The ways a message retrieval can fail: bad date-time, message ID, or expression.
 */
package pl.lorrato.privatemessages.bukkit.data;

public enum MessagesRetrievalError {
    INVALID_DATETIME_FORMAT, INVALID_MESSAGE_ID, INVALID_EXPRESSION
}
