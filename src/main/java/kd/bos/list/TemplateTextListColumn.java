/*
 * A list column whose cell text is built from a text template rather than read from one field.
 * Its list field is keyed by the control key and reads no property; the list model fills each cell
 * from the template, which it gets through the column's description (see BillList.getListFields).
 */
package kd.bos.list;

import kd.bos.dataentity.entity.LocaleString;

public class TemplateTextListColumn extends NoFieldListColumn {

    /**
     * The text template, in each language.
     */
    private LocaleString templateTextItem;

    public LocaleString getTemplateTextItem() {
        return templateTextItem;
    }
}
