/*
 * Event object that wraps a single Message, set once at construction and returned as the same
 * reference by its getter.
 */
package pl.lorrato.privatemessages.velocity.events;

import pl.lorrato.privatemessages.Message;

public class PrivateMessageEvent{
    
    private Message message = null;

    public PrivateMessageEvent(Message msg){
        this.message = msg;
    }

    public Message getMessage(){
        return this.message;
    }

}
