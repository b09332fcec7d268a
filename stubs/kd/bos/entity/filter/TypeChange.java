// Stand-in of the host framework (plain, in memory): converts key values given as text to the Java
// type of the key column.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.utils.DbTypeConverter;

public class TypeChange {

    /** The value as the type's primary key type (unchanged when the type has no key). */
    public static Object getRealPk(IDataEntityType type, Object pk) {
        return getRealValue(type == null ? null : type.getPrimaryKey(), pk);
    }

    /** Each value as the type's primary key type. */
    public static List<Object> getRealPkList(DynamicObjectType type, List<?> pks) {
        List<Object> result = new ArrayList<>(pks.size());
        for (Object pk : pks) {
            result.add(getRealPk(type, pk));
        }
        return result;
    }

    /** Each value as the property's column type (unchanged for a property without one). */
    public static List<Object> getRealPkList(IDataEntityProperty property, List<?> values) {
        List<Object> result = new ArrayList<>(values.size());
        for (Object value : values) {
            result.add(getRealValue(property, value));
        }
        return result;
    }

    /** The value as the property's column type (unchanged for a property without one). */
    static Object getRealValue(IDataEntityProperty property, Object value) {
        return property instanceof ISimpleProperty
            ? DbTypeConverter.safeConvert(((ISimpleProperty) property).getDbType(), value) : value;
    }
}
