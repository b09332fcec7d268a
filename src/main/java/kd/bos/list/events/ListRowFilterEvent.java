package kd.bos.list.events;

import java.util.EventObject;

/**
 * Raised when a header-column filter is applied to the list; the source is the list.
 */
public class ListRowFilterEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public ListRowFilterEvent(Object source) {
        super(source);
    }
}
