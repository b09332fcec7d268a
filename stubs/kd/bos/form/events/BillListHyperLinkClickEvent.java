// Stand-in of the host framework (plain, in memory): a hyperlink click on a bill list, with the clicked row when it is on the current page.
package kd.bos.form.events;

import kd.bos.entity.datamodel.ListSelectedRow;

public class BillListHyperLinkClickEvent extends HyperLinkClickEvent {

    private static final long serialVersionUID = 1L;

    private final transient ListSelectedRow currentRow;

    public BillListHyperLinkClickEvent(Object source, String fieldName, int rowIndex, ListSelectedRow currentRow) {
        super(source, fieldName, rowIndex);
        this.currentRow = currentRow;
    }

    /**
     * Null when the row was not found on the current page.
     */
    public ListSelectedRow getCurrentRow() {
        return currentRow;
    }
}
