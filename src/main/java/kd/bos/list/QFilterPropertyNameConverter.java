/*
 * Turns the field name of a filter ("org.name", "entryentity.qty", or a client column name with
 * underscores for dots) into the entity field it filters on: its key, as field permissions name
 * fields, and its display name.
 */
package kd.bos.list;

import java.util.HashMap;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterField;

public class QFilterPropertyNameConverter {

    private final EntityType entityType;

    public QFilterPropertyNameConverter(EntityType entityType) {
        this.entityType = entityType;
    }

    /**
     * The key of the entity field the name starts with ("org" for "org.name"); the name itself
     * when the entity has no such field.
     */
    public String getRealFieldKey(String filterFieldName) {
        IDataEntityProperty property = getProperty(filterFieldName);
        return property != null ? property.getName() : filterFieldName;
    }

    /**
     * The display name of that field; empty when the entity has no such field or it has no name.
     */
    public String getRealFieldName(String filterFieldName) {
        IDataEntityProperty property = getProperty(filterFieldName);
        LocaleString displayName = property == null ? null : property.getDisplayName();
        String name = displayName == null ? null : displayName.getLocaleValue();
        return name == null ? "" : name;
    }

    private IDataEntityProperty getProperty(String filterFieldName) {
        if (!(entityType instanceof MainEntityType)) {
            return entityType == null || filterFieldName == null ? null : entityType.findProperty(filterFieldName);
        }
        FilterField filterField = new HeaderFieldNameConverter(new HashMap<>(), (MainEntityType) entityType)
                .getColumnFilterField(filterFieldName, null);
        return filterField == null ? null : filterField.getSrcFieldProp();
    }
}
