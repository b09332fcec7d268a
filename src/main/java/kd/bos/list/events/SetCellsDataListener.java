package kd.bos.list.events;

/**
 * Type of the listeners kept by BillList.addSetCellsDataListener. The list stores them but never
 * calls them, so no callback is declared.
 */
public interface SetCellsDataListener {
}
