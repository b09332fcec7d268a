package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.IListModel;

/**
 * Raised before a list checks whether its query matches more rows than it may return; the source
 * is the list, and it carries the list model set up for that check. A listener that decides by
 * itself sets the count and whether it exceeds the maximum, and cancels; the list then shows
 * those values instead of asking the model.
 */
public class QueryExceedMaxCountEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient IListModel listModel;

    private boolean exceedMaxCount;

    private int dataCount;

    private boolean cancel;

    public QueryExceedMaxCountEvent(Object source, IListModel listModel) {
        super(source);
        this.listModel = listModel;
    }

    public IListModel getListModel() {
        return listModel;
    }

    public boolean isExceedMaxCount() {
        return exceedMaxCount;
    }

    public void setExceedMaxCount(boolean exceedMaxCount) {
        this.exceedMaxCount = exceedMaxCount;
    }

    public int getDataCount() {
        return dataCount;
    }

    public void setDataCount(int dataCount) {
        this.dataCount = dataCount;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
