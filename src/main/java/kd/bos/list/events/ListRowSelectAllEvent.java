package kd.bos.list.events;

import java.util.EventObject;

/**
 * Raised when the user selects all rows from the header check box, before the list loads them;
 * the source is the list.
 */
public class ListRowSelectAllEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public ListRowSelectAllEvent(Object source) {
        super(source);
    }
}
