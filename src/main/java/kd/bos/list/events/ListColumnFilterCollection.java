/*
 * The header filter set on one list column: the column's field name and the filter rows for it,
 * each row a map of "FieldName", "Compare", "Value" and the like to their values. Kept as JSON and
 * read back by a plain Jackson mapper, so it is a bean with setters and no type information.
 */
package kd.bos.list.events;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ListColumnFilterCollection {

    private String fieldName;

    private List<Map<String, List<Object>>> filterRows = new ArrayList<>();

    public ListColumnFilterCollection() {
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public List<Map<String, List<Object>>> getFilterRows() {
        return filterRows;
    }

    public void setFilterRows(List<Map<String, List<Object>>> filterRows) {
        this.filterRows = filterRows;
    }
}
