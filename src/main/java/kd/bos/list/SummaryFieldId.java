/*
 * One field the designer set up to be totalled for the selected rows of a list.
 */
package kd.bos.list;

public class SummaryFieldId {

    private String fieldName;

    public SummaryFieldId() {
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }
}
