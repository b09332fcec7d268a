package kd.bos.list;

/**
 * The list action that asked for the current data bind. The list sets it on its before-bind event
 * for the length of that bind (and back to null afterwards), so before-bind listeners can tell a
 * header-filter bind from any other.
 */
public enum ListEvent {

    /** A header-column filter posted by the client (BillList.getGridDataByFilter). */
    getGridDataByFilter
}
