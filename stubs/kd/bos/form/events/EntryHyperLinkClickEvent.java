// Stand-in of the host framework (plain, in memory): a click on a hyperlink of an entry row, with the bill and entry row keys.
package kd.bos.form.events;

import java.util.EventObject;

public class EntryHyperLinkClickEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient Object pkId;

    private final transient Object entryPkId;

    private final String fieldName;

    public EntryHyperLinkClickEvent(Object pkId, Object entryPkId, String fieldName, Object source) {
        super(source);
        this.pkId = pkId;
        this.entryPkId = entryPkId;
        this.fieldName = fieldName;
    }

    public Object getPkId() {
        return pkId;
    }

    public Object getEntryPkId() {
        return entryPkId;
    }

    public String getFieldName() {
        return fieldName;
    }
}
