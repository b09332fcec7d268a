// Stand-in of the host framework (plain, in memory): gives filter row values the Java type of the
// field in the page's data model (texts from the client become numbers, dates, ...).
package kd.bos.entity.filter;

import kd.bos.entity.datamodel.IDataModel;

public class ModelTypeFilterValueSetter implements IFilterValueSetter {

    public ModelTypeFilterValueSetter(IDataModel model) {
    }

    @Override
    public Object getValue(FilterField field, Object value) {
        return TypeChange.getRealValue(field.getFieldProp(), value);
    }
}
