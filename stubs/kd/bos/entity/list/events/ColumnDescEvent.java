// Stand-in of the host framework (plain, in memory): asks a column listener for the description of
// its column (a template-text or operation column), from which the list model fills the column's cells.
package kd.bos.entity.list.events;

public class ColumnDescEvent<T> {

    private T columnDesc;

    public T getColumnDesc() {
        return columnDesc;
    }

    public void setColumnDesc(T columnDesc) {
        this.columnDesc = columnDesc;
    }
}
