/*
 * How a list pages its rows. The list show parameter names the mode by its constant name, and
 * the list reads it back with valueOf.
 */
package kd.bos.list;

public enum PageMode {

    /**
     * The ordinary pager: the list counts its rows and shows the page count.
     */
    Default,

    /**
     * Only next and previous: the list skips counting unless the bill parameter "enablecount"
     * asks for it, and an empty page is marked as the last one.
     */
    Simplest
}
