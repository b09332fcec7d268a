package kd.bos.list.events;

/**
 * Asked, when a list row is expanded, for cell values to send to the client: it adds one
 * {@link SetCellFieldValueEvent} per cell to the args.
 */
public interface SetCellFieldValueListener {

    void setCellFieldValue(SetCellFieldValueArgs args);
}
