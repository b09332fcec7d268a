package kd.bos.list.events;

/**
 * Told when all rows of a list's scroll page are selected or that selection is cleared.
 */
public interface SelectPageAllRowsListener {

    void selectPageAllRows(SelectPageAllRowsEvent evt);
}
