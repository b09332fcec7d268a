package kd.bos.list.events;

import java.util.EventObject;

/**
 * Raised before the list computes its footer totals; the source is the list.
 */
public class QuerySumDataEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public QuerySumDataEvent(Object source) {
        super(source);
    }
}
