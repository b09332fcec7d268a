package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;

/**
 * A click, double click or check-box change on a list's rows; the source is the list. It carries
 * the row key that started it (-1 when all rows were selected), the current page index, the
 * selection after the change, the current selected row (null when there is none) and, where the
 * list knows it, what was clicked.
 */
public class ListRowClickEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final int row;

    private final int currentPageIndex;

    private final transient ListSelectedRowCollection listSelectedRowCollection;

    private final transient ListSelectedRow currentListSelectedRow;

    private ListRowClickType listRowClickType;

    public ListRowClickEvent(Object source, int row, int currentPageIndex,
            ListSelectedRowCollection listSelectedRowCollection, ListSelectedRow currentListSelectedRow) {
        super(source);
        this.row = row;
        this.currentPageIndex = currentPageIndex;
        this.listSelectedRowCollection = listSelectedRowCollection;
        this.currentListSelectedRow = currentListSelectedRow;
    }

    public int getRow() {
        return row;
    }

    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    public ListSelectedRowCollection getListSelectedRowCollection() {
        return listSelectedRowCollection;
    }

    public ListSelectedRow getCurrentListSelectedRow() {
        return currentListSelectedRow;
    }

    public ListRowClickType getListRowClickType() {
        return listRowClickType;
    }

    public void setListRowClickType(ListRowClickType listRowClickType) {
        this.listRowClickType = listRowClickType;
    }
}
