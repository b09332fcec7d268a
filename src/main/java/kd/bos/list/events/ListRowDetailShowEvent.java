package kd.bos.list.events;

import java.util.EventObject;

/**
 * Raised before the list loads the detail rows shown under one row; the source is the list, and
 * it carries the primary key of that row.
 */
public class ListRowDetailShowEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient Object pkId;

    public ListRowDetailShowEvent(Object source, Object pkId) {
        super(source);
        this.pkId = pkId;
    }

    public Object getPkId() {
        return pkId;
    }
}
