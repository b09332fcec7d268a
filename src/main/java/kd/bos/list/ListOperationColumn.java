/*
 * A list column of operation links (e.g. edit, delete) in every row. It reads no field: its list
 * field is keyed by the control key and reads no property, and the list model builds each cell from
 * the column's operation items, which it gets through the column's description (see
 * BillList.getListFields).
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ListOperationColumn extends NoFieldListColumn {

    /**
     * One map per operation link, as the designer set it (e.g. its operation key and caption).
     */
    private List<Map<String, Object>> operationColItems = new ArrayList<>();

    public List<Map<String, Object>> getOperationColItems() {
        return operationColItems;
    }
}
