// Stand-in of the host framework (plain, in memory): the query a list data provider runs, as
// built from its list fields, filters and order.
package kd.bos.mvc.list;

import java.util.List;

import kd.bos.entity.datamodel.ListField;

public class ListQueryBuilder {

    private final String selectFields;

    private final String orderBys;

    private final List<String> sumFields;

    private final List<String> querySumFields;

    private final List<ListField> visibleSelectFieldList;

    ListQueryBuilder(String selectFields, String orderBys, List<String> sumFields, List<String> querySumFields,
        List<ListField> visibleSelectFieldList) {
        this.selectFields = selectFields;
        this.orderBys = orderBys;
        this.sumFields = sumFields;
        this.querySumFields = querySumFields;
        this.visibleSelectFieldList = visibleSelectFieldList;
    }

    /** The selected field names, comma separated; null when nothing is selected. */
    public String getSelectFields() {
        return selectFields;
    }

    /** The order text ("field asc, field desc"); empty for the store's order. */
    public String getOrderBys() {
        return orderBys;
    }

    /** The property paths of the summed fields; empty when nothing is summed. */
    public List<String> getSumFields() {
        return sumFields;
    }

    /** The list field keys of the summed fields (the footer's cells). */
    public List<String> getQuerySumFields() {
        return querySumFields;
    }

    /** The columns of the client's rows, in order: the list fields read from the store, then the key fields. */
    public List<ListField> getVisibleSelectFieldList() {
        return visibleSelectFieldList;
    }
}
