package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.IListModel;

/**
 * Raised before a list counts its bills; the source is the list model set up for that count. A
 * listener that counts by itself sets the count and cancels, and the list then returns that count
 * instead of asking the model.
 */
public class QueryBillDataCountEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private int billDataCount;

    private boolean cancel;

    public QueryBillDataCountEvent(IListModel model) {
        super(model);
    }

    public int getBillDataCount() {
        return billDataCount;
    }

    public void setBillDataCount(int billDataCount) {
        this.billDataCount = billDataCount;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
