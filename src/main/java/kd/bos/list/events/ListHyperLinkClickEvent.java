package kd.bos.list.events;

import java.util.EventObject;

/**
 * A click on one link of a multi-link cell; the source is the list. It carries the client column
 * id, the row index and the key of the clicked link.
 */
public class ListHyperLinkClickEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String colId;

    private final int index;

    private final String key;

    public ListHyperLinkClickEvent(Object source, String colId, int index, String key) {
        super(source);
        this.colId = colId;
        this.index = index;
        this.key = key;
    }

    public String getColId() {
        return colId;
    }

    public int getIndex() {
        return index;
    }

    public String getKey() {
        return key;
    }
}
