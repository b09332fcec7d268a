// Stand-in of the host framework (plain, in memory): the filters and sort order a list queries with.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public class FilterParameter {

    private List<QFilter> qFilters = new ArrayList<>();

    private String orderBy;

    private final List<String> selectFields = new ArrayList<>();

    private final Map<String, String> convertFieldsMap = new HashMap<>();

    private final List<String> selectFieldsWithNotCompare = new ArrayList<>();

    public FilterParameter() {
    }

    public FilterParameter(List<QFilter> qFilters, String orderBy) {
        this.qFilters = qFilters;
        this.orderBy = orderBy;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    /** The fields the filters query (live list). */
    public List<String> getSelectFields() {
        return selectFields;
    }

    public void setSelectFields(List<String> selectFields) {
        this.selectFields.clear();
        this.selectFields.addAll(selectFields);
    }

    /** The queried fields whose values need not be compared with the field's type (live list). */
    public List<String> getSelectFieldsWithNotCompare() {
        return selectFieldsWithNotCompare;
    }

    /** A queried field to the field name it was converted from, where they differ (live map). */
    public Map<String, String> getConvertFieldsMap() {
        return convertFieldsMap;
    }
}
