package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.list.ListEvent;

/**
 * Handed to the before-bind-data listeners of a list; the source is the list. The list keeps one
 * instance: a listener that cancels stops the data query of this and every later bind, since the
 * list never clears the flag. The list action that asked for the bind is set while that bind runs
 * and is null otherwise.
 */
public class ListBeforeBindDataEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private boolean cancel;

    private ListEvent listEvent;

    public ListBeforeBindDataEvent(Object source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public ListEvent getListEvent() {
        return listEvent;
    }

    public void setListEvent(ListEvent listEvent) {
        this.listEvent = listEvent;
    }
}
