package kd.bos.list.events;

import java.util.ArrayList;
import java.util.List;

/**
 * What a {@link SetCellFieldValueListener} gets: the index of the row that was expanded, and the
 * list of cell values to set, which starts empty and which the listener adds to. The list then
 * sends every value with a non-blank key to the client.
 */
public class SetCellFieldValueArgs {

    private int rowIndex;

    private final List<SetCellFieldValueEvent> setCellFieldValueEvents = new ArrayList<>();

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public List<SetCellFieldValueEvent> getSetCellFieldValueEvents() {
        return setCellFieldValueEvents;
    }
}
