// Stand-in of the host framework (plain, in memory): an entity instance holding its values by
// property name; an entry (collection) property holds a DynamicObjectCollection of child rows.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * Values are kept under the property's own name when the type has that property (names match
 * case-insensitively), otherwise under the name given, so query rows can carry any selected
 * column name such as "org.name".
 */
public class DynamicObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final DynamicObjectType dataEntityType;

    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType dataEntityType) {
        this.dataEntityType = dataEntityType;
    }

    public DynamicObjectType getDataEntityType() {
        return dataEntityType;
    }

    /** The value; a collection property never gives null but an (initially empty) collection. */
    public Object get(String name) {
        String key = keyOf(name);
        Object value = values.get(key);
        if (value == null && !values.containsKey(key) && dataEntityType != null) {
            IDataEntityProperty p = dataEntityType.findProperty(name);
            if (p instanceof ICollectionProperty) {
                DynamicObjectType itemType = (DynamicObjectType) ((ICollectionProperty) p).getItemType();
                value = new DynamicObjectCollection(itemType, this);
                values.put(key, value);
            }
        }
        return value;
    }

    public void set(String name, Object value) {
        values.put(keyOf(name), value);
    }

    private String keyOf(String name) {
        IDataEntityProperty p = dataEntityType == null ? null : dataEntityType.findProperty(name);
        return p == null ? name : p.getName();
    }

    /** The value of the type's primary key, or of "id" when the type has none. */
    public Object getPkValue() {
        ISimpleProperty pk = dataEntityType == null ? null : dataEntityType.getPrimaryKey();
        return get(pk == null ? "id" : pk.getName());
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    /** A text value as a locale string: kept as is when it is one, otherwise wrapped. */
    public ILocaleString getLocaleString(String name) {
        Object value = get(name);
        if (value == null || value instanceof ILocaleString) {
            return (ILocaleString) value;
        }
        return new LocaleString(value.toString());
    }

    @Override
    public String toString() {
        return (dataEntityType == null ? "" : dataEntityType.getName()) + values;
    }
}
