package kd.bos.list.events;

import java.util.EventObject;

/**
 * Raised when a header-column filter is applied to the list; the source is the
 * BillListHeaderFilterParser that parsed it, which tells the column and whether it was reset.
 */
public class ListRowFilterEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public ListRowFilterEvent(Object source) {
        super(source);
    }
}
