package kd.bos.list.events;

import java.util.EventObject;

/**
 * Raised when all rows of a scroll page are selected or that selection is cleared; the source is
 * the list, whose grid state tells which of the two happened.
 */
public class SelectPageAllRowsEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public SelectPageAllRowsEvent(Object source) {
        super(source);
    }
}
