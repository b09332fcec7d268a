/*
 * How list queries are run. The system public parameter "sqlquery" set to true makes every list
 * query through SQL.
 */
package kd.bos.list.query;

import kd.bos.filter.ListSysPublicParameter;

public final class QueryFactory {

    private QueryFactory() {
    }

    public static boolean isSqlQuery() {
        return Boolean.TRUE.equals(ListSysPublicParameter.option("sqlquery"));
    }
}
