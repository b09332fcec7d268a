/*
 * Saves values the user edited in the cells of list rows. The client posts the edit column-wise:
 * "rowIndex" lists the grid rows edited, and every other key is a field key listing the new value
 * of that field for each of those rows, in the same order. Each row's bill is loaded by the row's
 * keys, the values are set on the head, entry or sub-entry row the field belongs to, the bill is
 * saved, and the cells are set on the client. Fields the list cannot resolve to a field of its
 * own entity (for example a property of referenced base data) are not edited.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.filter.FilterField;
import kd.bos.orm.ORM;

class ListRowEditor {

    static final String ROW_INDEX = "rowIndex";

    private final BillList billList;

    ListRowEditor(BillList billList) {
        this.billList = billList;
    }

    void updateValue(Map<String, List<Object>> map) {
        List<Object> rowIndexes = map.get(ROW_INDEX);
        if (rowIndexes == null) {
            return;
        }
        MainEntityType entityType = (MainEntityType) billList.getEntityType();
        HeaderFieldNameConverter converter = new HeaderFieldNameConverter(billList.getListCache().getFieldKeyMap(), entityType);
        ORM orm = ORM.create();
        for (int i = 0; i < rowIndexes.size(); i++) {
            int rowIndex = Integer.parseInt(String.valueOf(rowIndexes.get(i)));
            ListSelectedRow row = BillListSelection.findByRowKey(billList.getCurrentListAllRowCollection(), rowIndex);
            DynamicObject bill = row == null ? null : orm.load(entityType.getName(), row.getPrimaryKeyValue());
            if (bill == null) {
                continue;
            }
            List<String> editedFields = new ArrayList<>();
            List<Object> editedValues = new ArrayList<>();
            for (Map.Entry<String, List<Object>> field : map.entrySet()) {
                if (ROW_INDEX.equals(field.getKey()) || field.getValue() == null || i >= field.getValue().size()) {
                    continue;
                }
                FilterField filterField = converter.getColumnFilterField(field.getKey(), null);
                Object value = field.getValue().get(i);
                if (filterField != null && filterField.getFieldProp() == filterField.getSrcFieldProp()
                        && setValue(bill, row, filterField, value)) {
                    editedFields.add(field.getKey());
                    editedValues.add(value);
                }
            }
            if (!editedFields.isEmpty()) {
                orm.save(bill);
                for (int j = 0; j < editedFields.size(); j++) {
                    billList.setCellFieldValue(editedFields.get(j), rowIndex, editedValues.get(j));
                }
            }
        }
    }

    /**
     * Sets the value, in the field's type, on the data row the field belongs to: the bill itself, or
     * its entry (then sub-entry) row with the list row's entry (sub-entry) key. False when there is
     * no such row.
     */
    private static boolean setValue(DynamicObject bill, ListSelectedRow row, FilterField filterField, Object value) {
        String[] path = filterField.getFullFieldName().split("\\.");
        DynamicObject target = bill;
        for (int level = 0; level < path.length - 1; level++) {
            Object key = level == 0 ? row.getEntryPrimaryKeyValue() : row.getSubEntryPrimaryKeyValue();
            DynamicObjectCollection entryRows = target.getDynamicObjectCollection(path[level]);
            target = null;
            for (DynamicObject entryRow : entryRows) {
                if (key != null && String.valueOf(entryRow.getPkValue()).equals(String.valueOf(key))) {
                    target = entryRow;
                    break;
                }
            }
            if (target == null) {
                return false;
            }
        }
        target.set(filterField.getSrcFieldProp().getName(), BillListHeaderFilterParser.toFieldType(filterField, value));
        return true;
    }
}
