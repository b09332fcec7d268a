// Stand-in of the host framework (plain, in memory): raised for each cell while a list model packs
// a page for the client; a listener may cancel the cell, which is then sent empty.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

public class PackageDataEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final Object formatValue;

    private boolean cancel;

    /**
     * @param source      the column: a {@code PKColumnDesc} for a key column, else the list field
     * @param formatValue the cell as it would be sent
     */
    public PackageDataEvent(Object source, Object formatValue) {
        super(source);
        this.formatValue = formatValue;
    }

    public Object getFormatValue() {
        return formatValue;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
