/*
 * Finds the field a list column header stands for. The client names a column by its list field
 * key, with dots turned into underscores ("org_name" for "org.name"); the field key map may map a
 * column name to its field. A flex dimension is found among the given flex filter fields, any
 * other field on the entity type.
 */
package kd.bos.list;

import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterField;

public class HeaderFieldNameConverter {

    private final Map<String, String> fieldKeyMap;

    private final MainEntityType entityType;

    public HeaderFieldNameConverter(Map<String, String> fieldKeyMap, MainEntityType entityType) {
        this.fieldKeyMap = fieldKeyMap;
        this.entityType = entityType;
    }

    /**
     * The field of the column, or null when neither the flex filter fields nor the entity type
     * have it. The name is tried as it is first, then with its underscores turned into dots.
     */
    public FilterField getColumnFilterField(String columnName, Map<String, FilterField> filterFields) {
        if (columnName == null) {
            return null;
        }
        String fieldName = fieldKeyMap != null && fieldKeyMap.containsKey(columnName) ? fieldKeyMap.get(columnName) : columnName;
        FilterField filterField = findField(fieldName, filterFields);
        if (filterField == null && fieldName.indexOf('_') >= 0) {
            filterField = findField(fieldName.replace('_', '.'), filterFields);
        }
        return filterField;
    }

    /**
     * True when the client's column name stands for the list field key: the key itself, or the key
     * with its dots turned into underscores.
     */
    static boolean isColumnOf(String listFieldKey, String columnName) {
        return listFieldKey.equals(columnName) || listFieldKey.replace('.', '_').equals(columnName);
    }

    private FilterField findField(String fieldName, Map<String, FilterField> filterFields) {
        FilterField filterField = filterFields == null ? null : filterFields.get(fieldName);
        return filterField != null ? filterField : FilterField.create(entityType, fieldName);
    }
}
