package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.IListModel;

/**
 * Raised before a list counts the rows that match its query; the source is the list, and it
 * carries the list model set up for that count. A listener that counts by itself sets the count
 * and cancels, and the list then uses that count instead of asking the model.
 */
public class QueryRealCountEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient IListModel listModel;

    private int realcount;

    private boolean cancel;

    public QueryRealCountEvent(Object source, IListModel listModel) {
        super(source);
        this.listModel = listModel;
    }

    public IListModel getListModel() {
        return listModel;
    }

    public int getRealcount() {
        return realcount;
    }

    public void setRealcount(int realcount) {
        this.realcount = realcount;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
