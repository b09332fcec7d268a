package kd.bos.list.events;

/**
 * Told of clicks on a list's rows. A list keeps one set of these for clicks and another for
 * double clicks and calls only the matching method, so a listener implements the one it needs.
 */
public interface ListRowClickListener {

    default void listRowClick(ListRowClickEvent evt) {
    }

    default void listRowDoubleClick(ListRowClickEvent evt) {
    }
}
