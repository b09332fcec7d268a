package kd.bos.list.events;

import java.util.EventObject;

/**
 * Raised to the list's chat listeners; the source is the list.
 */
public class ChatEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public ChatEvent(Object source) {
        super(source);
    }
}
