// Stand-in of the host framework (plain, in memory): one selected list row, its primary key and row key.
package kd.bos.entity.datamodel;

import java.util.Objects;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

public class ListSelectedRow {

    /**
     * Written with its class, so a Long key reads back as a Long.
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.WRAPPER_ARRAY)
    private Object primaryKeyValue;

    private int rowKey;

    public ListSelectedRow() {
    }

    public ListSelectedRow(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public void setPrimaryKeyValue(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public int getRowKey() {
        return rowKey;
    }

    public void setRowKey(int rowKey) {
        this.rowKey = rowKey;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ListSelectedRow && rowKey == ((ListSelectedRow) o).rowKey
                && Objects.equals(primaryKeyValue, ((ListSelectedRow) o).primaryKeyValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(primaryKeyValue, rowKey);
    }
}
