/*
 * A list column whose cell text is built from a text template rather than read from one field.
 * Its list field is keyed by the control key and reads no property; the list model fills each cell
 * from the template, which it gets through the column's description (see BillList.getListFields).
 */
package kd.bos.list;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.ListField;

public class TemplateTextListColumn extends ListColumn {

    /**
     * The text template, in each language.
     */
    private LocaleString templateTextItem;

    public LocaleString getTemplateTextItem() {
        return templateTextItem;
    }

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
