// Stand-in of the host framework (plain, in memory): a row of a list was expanded.
package kd.bos.form.field.events;

import java.util.EventObject;

public class ListExpandEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient Object pkId;

    private final int rowIndex;

    public ListExpandEvent(Object source, Object pkId, int rowIndex) {
        super(source);
        this.pkId = pkId;
        this.rowIndex = rowIndex;
    }

    public Object getPkId() {
        return pkId;
    }

    public int getRowIndex() {
        return rowIndex;
    }
}
