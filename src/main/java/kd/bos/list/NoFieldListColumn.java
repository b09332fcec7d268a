/*
 * A list column whose cells are not read from a field of the entity (operation links, template
 * text). Its list field is keyed by the control key when the designer set no list field key, and
 * reads no property; the list model fills each cell from the column's description (see
 * BillList.getListFields).
 */
package kd.bos.list;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.ListField;

abstract class NoFieldListColumn extends ListColumn {

    /**
     * The designer's list field key, else the control key.
     */
    @Override
    public String getListFieldKey() {
        String listFieldKey = super.getListFieldKey();
        return StringUtils.isBlank(listFieldKey) ? getKey() : listFieldKey;
    }

    @Override
    protected ListField createListField(IDataEntityProperty property, EntityType entityType) {
        ListField listField = super.createListField(null, entityType);
        listField.setFieldPropAlias("");
        return listField;
    }
}
