package kd.bos.list.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

/**
 * Raised when the user's column settings (column list, widths) reach the list, before it uses
 * them; the source is the list. The column maps are the list's own, so a listener changes what
 * the list goes on to use by editing them in place.
 */
public class ListFieldsControlEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient List<Map<String, Object>> listColumns;

    public ListFieldsControlEvent(Object source, List<Map<String, Object>> listColumns) {
        super(source);
        this.listColumns = listColumns;
    }

    public List<Map<String, Object>> getListColumns() {
        return listColumns;
    }
}
