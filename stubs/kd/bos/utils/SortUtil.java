// Stand-in of the host framework (plain, in memory): orders collections by a list of keys.
package kd.bos.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class SortUtil {

    private SortUtil() {
    }

    /**
     * A new collection: first the rows whose key (keyOf) is in sortKeys, in the order of sortKeys,
     * then the other rows in their old order. Rows sharing a key keep their old order.
     */
    public static ListSelectedRowCollection getSortedNewListSelectRowCollection(ListSelectedRowCollection rows,
            List<String> sortKeys, Function<ListSelectedRow, String> keyOf) {
        Map<String, List<ListSelectedRow>> byKey = new LinkedHashMap<>();
        for (String sortKey : sortKeys) {
            byKey.putIfAbsent(sortKey, new ArrayList<>());
        }
        List<ListSelectedRow> rest = new ArrayList<>();
        for (ListSelectedRow row : rows) {
            List<ListSelectedRow> group = byKey.get(keyOf.apply(row));
            if (group != null) {
                group.add(row);
            } else {
                rest.add(row);
            }
        }
        ListSelectedRowCollection sorted = new ListSelectedRowCollection();
        for (List<ListSelectedRow> group : byKey.values()) {
            sorted.addAll(group);
        }
        sorted.addAll(rest);
        return sorted;
    }
}
