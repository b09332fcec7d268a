/*
 * The grid view of a bill list: the container whose items are the list's columns and column
 * groups, in the order the user sees them. The list replaces those items with the columns the user
 * may see before each query (BillList.rearrangeListColumns). A grid view marked as detail entry
 * shows bill rows, with the rows of an entry opening in a detail grid under each bill row.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.container.Container;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.events.ListColumnCompareTypesSetListener;

public class ListGridView extends Container implements IListChild {

    private boolean detailEntry;

    private transient AbstractGrid parent;

    /**
     * The plugin listeners that set the compare types of the header filters of the columns.
     */
    private transient List<ListColumnCompareTypesSetListener> listColumnCompareTypesSetListeners = new ArrayList<>();

    public boolean isDetailEntry() {
        return detailEntry;
    }

    public void setDetailEntry(boolean detailEntry) {
        this.detailEntry = detailEntry;
    }

    @Override
    public void setParent(AbstractGrid parent) {
        this.parent = parent;
    }

    public void setListColumnCompareTypesSetListeners(List<ListColumnCompareTypesSetListener> listeners) {
        this.listColumnCompareTypesSetListeners = listeners;
    }
}
