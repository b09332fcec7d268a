package kd.bos.list.column;

/**
 * Direction of a column sort. {@link #toString()} gives the constant's name, which is the order-by
 * keyword spliced into the query's order text ("field ASC").
 */
public enum SortType {

    ASC,

    DESC;

    /**
     * Maps the client's sort style as the list reads it: 1 is ascending and 2 is descending. Any
     * other style stands for "no sort" and gives null.
     */
    public static SortType createSortType(int sortStyle) {
        if (sortStyle == 1) {
            return ASC;
        } else if (sortStyle == 2) {
            return DESC;
        }
        return null;
    }
}
