/*
 * Shows a privacy-protected cell of a list in plain text, or protected again. The row is queried
 * alone by its keys (primary key, then the entry and sub-entry keys when the list shows entry
 * rows) for the one column, with the column asked for as plain text or not, and the cell the
 * client shows is set to what the query gives.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRowCollection;

class ListPrivacyController {

    private final BillList billList;

    ListPrivacyController(BillList billList) {
        this.billList = billList;
    }

    /**
     * Shows the cell of the field in the grid row in plain text.
     */
    void getPlainText(Integer row, String fieldKey, List<Object> pks) {
        getPlainText(row, fieldKey, pks, true);
    }

    /**
     * Sets the cell of the field in the grid row to its plain text (isPlaintext) or to its
     * protected text. Nothing happens for a field the list does not show or a row without keys.
     */
    @SuppressWarnings("unchecked")
    void getPlainText(Integer row, String fieldKey, List<Object> pks, boolean isPlaintext) {
        ListField listField = findListField(fieldKey);
        if (listField == null || pks == null || pks.isEmpty() || pks.get(0) == null) {
            return;
        }
        ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
        selectedRows.add(BillListSelection.rowOfKeys(pks));

        BillList.QueryParam queryParam = new BillList.QueryParam();
        List<String> plainTextCols = new ArrayList<>(1);
        if (isPlaintext) {
            plainTextCols.add(listField.getListFieldKey());
        }
        queryParam.setPlainTextCols(plainTextCols);
        List<ListField> listFields = new ArrayList<>(1);
        listFields.add(listField);
        billList.getQueryResult(listFields, selectedRows, false, billList.generalFilterParameter(), true, false, queryParam);

        Map<String, Object> data = queryParam.getListModelData().getValue();
        if (data == null || !(data.get("rows") instanceof List) || ((List<?>) data.get("rows")).isEmpty()) {
            return;
        }
        Map<String, Integer> dataIndex = (Map<String, Integer>) data.get("dataIndex");
        Integer column = dataIndex == null ? null : dataIndex.get(listField.getListFieldKey().replace('.', '_'));
        List<Object> cells = (List<Object>) ((List<?>) data.get("rows")).get(0);
        if (column != null && column < cells.size()) {
            billList.setCellFieldValue(fieldKey, row, cells.get(column));
        }
    }

    private ListField findListField(String fieldKey) {
        for (ListField listField : billList.getListFields()) {
            if (HeaderFieldNameConverter.isColumnOf(listField.getListFieldKey(), fieldKey)) {
                return listField;
            }
        }
        return null;
    }
}
