package kd.bos.list.events;

import java.util.EventObject;

/**
 * Raised after a header-column sort has been set or cleared, before the list queries again; the
 * source is the list, through which a listener can set a sort of its own.
 */
public class ListRowSortEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public ListRowSortEvent(Object source) {
        super(source);
    }
}
