/*
 * Hands the extended dimensions of the list context to the list columns of flex fields (columns
 * whose field is a FlexProp of the entity), before a query, so that each such column queries the
 * fields of its dimensions too. The context keys the dimensions by the flex field's list field key.
 */
package kd.bos.list;

import java.util.List;
import java.util.Map;

import kd.bos.entity.EntityType;
import kd.bos.entity.property.FlexProp;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;

public class FlexListColumnDecorater {

    private final ControlContext context;

    private final EntityType entityType;

    /**
     * isDetailEntry changes nothing here: the rows of the bill and those of its detail grid query
     * through the same columns, and each query keeps only the fields of its own entities.
     */
    public FlexListColumnDecorater(ControlContext context, boolean isDetailEntry, EntityType entityType) {
        this.context = context;
        this.entityType = entityType;
    }

    /**
     * Walks the columns, and the columns inside containers among them. A flex column gets the
     * dimensions keyed by its list field key (ignoring case); any other column loses dimensions it
     * was given before.
     */
    public void setFlexListColumnFlexDimensions(List<Control> columns) {
        Map<String, ExtendedFlexDimensions> dimensionsList = context.getExtendedFlexDimensionsList();
        for (Control control : columns) {
            if (control instanceof IListColumn) {
                IListColumn column = (IListColumn)control;
                column.setFlexDimensions(findDimensions(dimensionsList, column.getListFieldKey()));
            } else if (control instanceof Container) {
                setFlexListColumnFlexDimensions(((Container)control).getItems());
            }
        }
    }

    private ExtendedFlexDimensions findDimensions(Map<String, ExtendedFlexDimensions> dimensionsList, String listFieldKey) {
        if (dimensionsList == null || !(ListColumn.findFieldProperty(entityType, listFieldKey) instanceof FlexProp)) {
            return null;
        }
        for (Map.Entry<String, ExtendedFlexDimensions> entry : dimensionsList.entrySet()) {
            if (listFieldKey.equalsIgnoreCase(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }
}
