package kd.bos.filter.helper;

import java.util.List;

import kd.bos.list.ListShowParameter;

/**
 * A look-up of a filter column's base data rows: the list parameter whose filter limits the rows,
 * the fields to show (none: the name and the primary key), the row limit and whether the data
 * rule is left out.
 */
public class QueryLookUpdataParameter {

    private final ListShowParameter para;

    private final List<String> showFields;

    private final int limit;

    private final boolean notNeedDataRule;

    public QueryLookUpdataParameter(ListShowParameter para, List<String> showFields, int limit,
        boolean notNeedDataRule) {
        this.para = para;
        this.showFields = showFields;
        this.limit = limit;
        this.notNeedDataRule = notNeedDataRule;
    }

    public ListShowParameter getPara() {
        return para;
    }

    public List<String> getShowFields() {
        return showFields;
    }

    public int getLimit() {
        return limit;
    }

    public boolean isNotNeedDataRule() {
        return notNeedDataRule;
    }
}
