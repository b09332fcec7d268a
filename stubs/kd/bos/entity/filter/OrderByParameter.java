// Stand-in of the host framework (plain, in memory): the sort order of a query, as "field asc, field desc".
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

public class OrderByParameter {

    private final List<String> orderBys = new ArrayList<>();

    /** Appends a field, descending when desc. */
    public void add(String fieldName, boolean desc) {
        orderBys.add(fieldName + (desc ? " desc" : " asc"));
    }

    @Override
    public String toString() {
        return String.join(",", orderBys);
    }
}
