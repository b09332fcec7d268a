package kd.bos.list.column;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * Describes a template-text column to the list model: the column key, the entity properties the
 * cell value is read from and shown by (both null for a column whose text comes from a template
 * rather than a field), and the column's template text item, from which the model builds each
 * row's text.
 */
public class ListTemplateTextColumnDesc {

    private final String key;

    private final Object templateTextItem;

    public ListTemplateTextColumnDesc(String key, IDataEntityProperty srcFieldProp, IDataEntityProperty fieldProp,
            Object templateTextItem) {
        this.key = key;
        this.templateTextItem = templateTextItem;
    }

    public String getKey() {
        return key;
    }

    public Object getTemplateTextItem() {
        return templateTextItem;
    }
}
