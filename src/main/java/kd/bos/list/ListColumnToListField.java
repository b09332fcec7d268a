/*
 * Turns list column controls into the list fields the list model queries: each column adds its
 * field(s), and only the fields of the bill head, of the given entries, or of no property at all
 * (filled by column listeners) are kept, in column order, one per list field key.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.form.control.Control;

public class ListColumnToListField {

    private final EntityType entityType;

    private final boolean detailIncludeParent;

    private final boolean isList;

    private final boolean isLookUp;

    /**
     * Lower-case entry keys.
     */
    private final Set<String> entryEntityKeys = new HashSet<>();

    /**
     * detailIncludeParent: the bill rows of a list whose entry rows show in a detail grid. isList
     * and isLookUp pick the visibility bit of each column.
     */
    public ListColumnToListField(EntityType entityType, boolean detailIncludeParent, boolean isList, boolean isLookUp,
        Set<String> entryEntityKeys) {
        this.entityType = entityType;
        this.detailIncludeParent = detailIncludeParent;
        this.isList = isList;
        this.isLookUp = isLookUp;
        for (String entryEntityKey : entryEntityKeys) {
            this.entryEntityKeys.add(entryEntityKey.toLowerCase());
        }
    }

    /**
     * Controls that are not list columns are passed over.
     */
    public List<ListField> getListFields(List<Control> columns) {
        Map<String, ListField> fieldSet = new LinkedHashMap<>(16);
        for (Control control : columns) {
            if (control instanceof IListColumn) {
                ((IListColumn)control).addFieldSet(fieldSet, entityType, detailIncludeParent, isList, isLookUp);
            }
        }
        List<ListField> listFields = new ArrayList<>(fieldSet.size());
        for (ListField listField : fieldSet.values()) {
            if (isOfListedEntity(listField.getSrcFieldProp())) {
                listFields.add(listField);
            }
        }
        return listFields;
    }

    private boolean isOfListedEntity(IDataEntityProperty property) {
        if (property == null || property.getParent() == null || entityType == null) {
            return true;
        }
        String entityName = property.getParent().getName();
        return entityName.equalsIgnoreCase(entityType.getName()) || entryEntityKeys.contains(entityName.toLowerCase());
    }
}
