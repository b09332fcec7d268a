package kd.bos.filter.helper;

import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * What a filter column queries its base data rows with: the filters, the order, the base data
 * entity and the comma list of fields to select.
 */
public class QueryBaseDataParameter {

    private final List<QFilter> qFilters;

    private final String orderBy;

    private final String entityName;

    private final String selectFields;

    public QueryBaseDataParameter(List<QFilter> qFilters, String orderBy, String entityName, String selectFields) {
        this.qFilters = qFilters;
        this.orderBy = orderBy;
        this.entityName = entityName;
        this.selectFields = selectFields;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getSelectFields() {
        return selectFields;
    }
}
