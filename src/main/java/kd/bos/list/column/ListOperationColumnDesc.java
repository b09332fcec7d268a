package kd.bos.list.column;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * Describes an operation column to the list model: the column key, the entity properties the
 * cell value is read from and shown by (both null for a column that shows operations rather
 * than a field), and the column's operation items, from which the model builds each row's cell.
 */
public class ListOperationColumnDesc {

    private final String key;

    private final List<?> operationColItems;

    public ListOperationColumnDesc(String key, IDataEntityProperty srcFieldProp, IDataEntityProperty fieldProp,
            List<?> operationColItems) {
        this.key = key;
        this.operationColItems = operationColItems;
    }

    public String getKey() {
        return key;
    }

    public List<?> getOperationColItems() {
        return operationColItems;
    }
}
