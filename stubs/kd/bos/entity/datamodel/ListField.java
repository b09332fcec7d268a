// Stand-in of the host framework (plain, in memory): one column of a list query: its key, the
// property path it reads, the property it comes from, its header and whether it is totalled.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.list.SummaryType;

public class ListField {

    private final String listFieldKey;

    /** The property path the query reads ("billno", "org.name", "entryentity.qty"); empty: none. */
    private String fieldPropAlias;

    private IDataEntityProperty srcFieldProp;

    private LocaleString header;

    private int summary = SummaryType.NOT.getValue();

    private ListField controlField;

    /** A column reading the property path equal to its key. */
    public ListField(String listFieldKey) {
        this.listFieldKey = listFieldKey;
        this.fieldPropAlias = listFieldKey;
    }

    public ListField(String listFieldKey, IDataEntityProperty srcFieldProp) {
        this(listFieldKey);
        this.srcFieldProp = srcFieldProp;
    }

    public String getListFieldKey() {
        return listFieldKey;
    }

    public String getFieldPropAlias() {
        return fieldPropAlias;
    }

    public void setFieldPropAlias(String fieldPropAlias) {
        this.fieldPropAlias = fieldPropAlias;
    }

    /** True for a column that reads no property (its cells are filled by column listeners). */
    public boolean isFieldPropAliasEmpty() {
        return fieldPropAlias == null || fieldPropAlias.isEmpty();
    }

    public IDataEntityProperty getSrcFieldProp() {
        return srcFieldProp;
    }

    public LocaleString getHeader() {
        return header;
    }

    public void setHeader(LocaleString header) {
        this.header = header;
    }

    /** A {@link SummaryType} value. */
    public int getSummary() {
        return summary;
    }

    public void setSummary(int summary) {
        this.summary = summary;
    }

    /** The column that controls this one (for an amount, its currency), or null. */
    public ListField getControlField() {
        return controlField;
    }

    public void setControlField(ListField controlField) {
        this.controlField = controlField;
    }

    /** Whether the page shows the column (a hidden column is still queried); true by default. */
    private boolean visible = true;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** The key: lists of fields print as their keys, so equal field lists give equal texts. */
    @Override
    public String toString() {
        return listFieldKey;
    }
}
