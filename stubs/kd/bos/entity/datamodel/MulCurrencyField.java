// Stand-in of the host framework (plain, in memory): an amount field whose total is grouped by
// currency; the designer can switch the grouping off per field.
package kd.bos.entity.datamodel;

public class MulCurrencyField {

    private String fieldName;

    private boolean enabled = true;

    public MulCurrencyField() {
    }

    public MulCurrencyField(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
