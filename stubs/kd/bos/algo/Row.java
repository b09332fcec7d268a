// Stand-in of the host framework (plain, in memory): one row of a DataSet.
package kd.bos.algo;

public interface Row {

    /** The value of a selected field (by its name or alias, case-insensitive). */
    Object get(String field);
}
