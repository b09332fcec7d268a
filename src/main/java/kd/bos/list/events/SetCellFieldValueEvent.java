package kd.bos.list.events;

/**
 * One cell value a {@link SetCellFieldValueListener} asks the list to set: the field key, the
 * row index (which may differ from the expanded row) and the value.
 */
public class SetCellFieldValueEvent {

    private final String key;

    private final int rowIndex;

    private final Object value;

    public SetCellFieldValueEvent(String key, int rowIndex, Object value) {
        this.key = key;
        this.rowIndex = rowIndex;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public Object getValue() {
        return value;
    }
}
