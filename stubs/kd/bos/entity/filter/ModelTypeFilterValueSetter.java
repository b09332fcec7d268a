// Stand-in of the host framework (plain, in memory): gives filter row values the Java type of the
// field in the page's data model (texts from the client become numbers, dates, ...).
package kd.bos.entity.filter;

import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.utils.DbTypeConverter;

public class ModelTypeFilterValueSetter implements IFilterValueSetter {

    public ModelTypeFilterValueSetter(IDataModel model) {
    }

    @Override
    public Object getValue(FilterField field, Object value) {
        return field.getFieldProp() instanceof ISimpleProperty
            ? DbTypeConverter.safeConvert(((ISimpleProperty) field.getFieldProp()).getDbType(), value) : value;
    }
}
