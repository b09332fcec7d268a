/*
 * One field of a list's sort order: the field name and its direction, "ASC" or "DESC", which
 * callers append as is to an ORDER BY text. A JSON bean, kept in the list cache as a JSON list.
 */
package kd.bos.list;

public class FieldSort {

    private String fieldName;

    private String sortType;

    public FieldSort() {
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getSortType() {
        return sortType;
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }
}
