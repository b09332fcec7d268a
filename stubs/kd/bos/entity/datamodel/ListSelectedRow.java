// Stand-in of the host framework (plain, in memory): one selected list row, its primary, entry and sub-entry keys and row key.
package kd.bos.entity.datamodel;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

public class ListSelectedRow {

    /**
     * Written with its class, so a Long key reads back as a Long.
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.WRAPPER_ARRAY)
    private Object primaryKeyValue;

    private int rowKey;

    @JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.WRAPPER_ARRAY)
    private Object entryPrimaryKeyValue;

    @JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.WRAPPER_ARRAY)
    private Object subEntryPrimaryKeyValue;

    private String entryEntityKey;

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

    public Object getEntryPrimaryKeyValue() {
        return entryPrimaryKeyValue;
    }

    public void setEntryPrimaryKeyValue(Object entryPrimaryKeyValue) {
        this.entryPrimaryKeyValue = entryPrimaryKeyValue;
    }

    public Object getSubEntryPrimaryKeyValue() {
        return subEntryPrimaryKeyValue;
    }

    public void setSubEntryPrimaryKeyValue(Object subEntryPrimaryKeyValue) {
        this.subEntryPrimaryKeyValue = subEntryPrimaryKeyValue;
    }

    public String getEntryEntityKey() {
        return entryEntityKey;
    }

    public void setEntryEntityKey(String entryEntityKey) {
        this.entryEntityKey = entryEntityKey;
    }

    /**
     * The row's identity as text: the primary key, then the entry and sub-entry keys that are set,
     * joined by "_" ("1001", "1001_5", "1001_5_9"). Keys compare by their text, so a key posted by
     * the client as a string matches the same key read as a number.
     */
    public String keyString() {
        StringBuilder key = new StringBuilder(String.valueOf(primaryKeyValue));
        if (entryPrimaryKeyValue != null) {
            key.append('_').append(entryPrimaryKeyValue);
        }
        if (subEntryPrimaryKeyValue != null) {
            key.append('_').append(subEntryPrimaryKeyValue);
        }
        return key.toString();
    }

    /**
     * The primary key as text, e.g. "1001".
     */
    @Override
    public String toString() {
        return String.valueOf(primaryKeyValue);
    }

    /**
     * Rows are the same record when their keyString is the same; the row key (where the row is
     * shown) does not count.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ListSelectedRow && keyString().equals(((ListSelectedRow) o).keyString());
    }

    @Override
    public int hashCode() {
        return keyString().hashCode();
    }
}
