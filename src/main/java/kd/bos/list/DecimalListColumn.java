/*
 * A list column showing a number. Its summary flag (0 none, 1 sum) says whether the list totals
 * the column in its footer; the flag also goes to the column's list field, so the model totals it.
 * An amount column brings the field of its currency along as the control field of its list field,
 * so totals can be formed per currency.
 */
package kd.bos.list;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.SummaryType;
import kd.bos.entity.property.AmountProp;

public class DecimalListColumn extends ListColumn {

    private int summary = SummaryType.NOT.getValue();

    /**
     * A SummaryType value: 0 no total, 1 sum.
     */
    public int getSummary() {
        return summary;
    }

    public void setSummary(int summary) {
        this.summary = summary;
    }

    @Override
    protected ListField createListField(IDataEntityProperty property, EntityType entityType) {
        ListField listField = super.createListField(property, entityType);
        listField.setSummary(summary == SummaryType.SUM.getValue() ? SummaryType.SUM.getValue() : SummaryType.NOT.getValue());
        if (property instanceof AmountProp && ((AmountProp)property).getControlPropName() != null) {
            String controlPropName = ((AmountProp)property).getControlPropName();
            ListField controlField = new ListField(controlPropName, entityType.findProperty(controlPropName));
            controlField.setVisible(false);
            listField.setControlField(controlField);
        }
        return listField;
    }
}
