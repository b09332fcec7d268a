/*
 * A header-column sort turned into query terms: the field the column stands for and the order-by
 * text for it, for example "billno asc".
 */
package kd.bos.list;

public class RowSortInfo {

    private final String fieldName;

    private final String sortRegex;

    public RowSortInfo(String fieldName, String sortRegex) {
        this.fieldName = fieldName;
        this.sortRegex = sortRegex;
    }

    /**
     * The full field name the query sorts on.
     */
    public String getFieldName() {
        return fieldName;
    }

    /**
     * The order-by text, field name then "asc" or "desc".
     */
    public String getSortRegex() {
        return sortRegex;
    }
}
