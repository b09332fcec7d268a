// Stand-in of the host framework (plain, in memory): how an export or print query reads its rows.
package kd.bos.entity.datamodel;

public enum QueryType {

    /** Read through plain SQL: the list model forces the provider's SQL query. */
    SqlQuery
}
