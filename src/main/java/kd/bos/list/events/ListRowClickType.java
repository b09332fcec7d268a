package kd.bos.list.events;

/**
 * What the user clicked to change the selection: the row's check box or a data cell.
 */
public enum ListRowClickType {

    CELL,

    CHECKBOX
}
