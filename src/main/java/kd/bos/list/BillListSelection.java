/*
 * Turns what the client says about rows into selected rows. The client names rows by their grid
 * index on the current page (the row key) and may send each row's data as an array whose columns
 * are the list's cached list fields; the row's primary, entry and sub-entry keys are read from the
 * columns of the cached key fields (entity key to key field, the main entity first). A row built
 * here is the same record, with the same keyString, as the row built from the query for it.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.AbstractGrid.GridState;
import kd.bos.utils.DbTypeConverter;

final class BillListSelection {

    private final BillList billList;

    /**
     * The columns of the row arrays the client holds, as cached when the page was loaded.
     */
    private List<String> cachedListFields = new ArrayList<>();

    private Map<String, String> cachedListKeyFields = new LinkedHashMap<>();

    BillListSelection(BillList billList) {
        this.billList = billList;
    }

    void setCachedListFields(List<String> cachedListFields) {
        this.cachedListFields = cachedListFields != null ? cachedListFields : new ArrayList<>();
    }

    void setCachedListKeyFields(Map<String, String> cachedListKeyFields) {
        this.cachedListKeyFields = cachedListKeyFields != null ? cachedListKeyFields : new LinkedHashMap<>();
    }

    /**
     * One row per row key, in order, its keys read from the row data at the same position; the two
     * lists must be of the same size.
     */
    ListSelectedRowCollection getRowSelection(List<Integer> rowKeys, List<List<Object>> rowDatas) {
        if (rowKeys.size() != rowDatas.size()) {
            throw new IllegalArgumentException("Got " + rowKeys.size() + " row keys but " + rowDatas.size() + " rows of data.");
        }
        List<String> listFields = getListFields();
        Map<String, String> keyFields = getKeyFields();
        EntityType entityType = billList.getEntityType();
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (int i = 0; i < rowKeys.size(); i++) {
            List<Object> rowData = rowDatas.get(i);
            Function<String, Object> valueOf = field -> toKeyType(entityType, field, columnValue(listFields, rowData, field));
            rows.add(createRow(valueOf, keyFields, rowKeys.get(i)));
        }
        return rows;
    }

    /**
     * The rows checked on the current page as the grid state holds them: each checked index is
     * taken from the page's rows by its row key, or else built from the row data posted with the
     * state under "selDatas" at the same position.
     */
    @SuppressWarnings("unchecked")
    ListSelectedRowCollection getCurrentPageSelectedRows() {
        GridState entryState = billList.getEntryState();
        int[] selRows = entryState.getSelRows();
        Object selDatas = entryState.get("selDatas");
        ListSelectedRowCollection pageRows = billList.getCurrentListAllRowCollection();
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (int i = 0; i < selRows.length; i++) {
            ListSelectedRow row = findByRowKey(pageRows, selRows[i]);
            if (row == null && selDatas instanceof List && i < ((List<?>) selDatas).size()
                    && ((List<?>) selDatas).get(i) instanceof List) {
                List<Object> rowData = (List<Object>) ((List<?>) selDatas).get(i);
                row = getRowSelection(List.of(selRows[i]), List.of(rowData)).get(0);
            }
            if (row != null) {
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * A row with the given row key whose keys come from valueOf (a key field name to its value):
     * the first key field is the main entity's primary key, a key field with one dot an entry's
     * and one with two dots a sub-entry's; the first entry (sub-entry) key that has a value is the
     * row's entry (sub-entry) key, and that entry is the row's entry entity.
     */
    ListSelectedRow createRow(Function<String, Object> valueOf, Map<String, String> keyFields, int rowKey) {
        ListSelectedRow row = new ListSelectedRow();
        row.setRowKey(rowKey);
        boolean first = true;
        for (Map.Entry<String, String> keyField : keyFields.entrySet()) {
            String fieldName = keyField.getValue();
            Object value = valueOf.apply(fieldName);
            if (first) {
                row.setPrimaryKeyValue(value);
                first = false;
            } else if (value != null) {
                int depth = fieldName.length() - fieldName.replace(".", "").length();
                if (depth == 1 && row.getEntryPrimaryKeyValue() == null) {
                    row.setEntryPrimaryKeyValue(value);
                    row.setEntryEntityKey(keyField.getKey());
                } else if (depth == 2 && row.getSubEntryPrimaryKeyValue() == null) {
                    row.setSubEntryPrimaryKeyValue(value);
                }
            }
        }
        return row;
    }

    /**
     * A row named by its keys as the client lists them: the primary key, then the entry and the
     * sub-entry key when given. The list must hold the primary key.
     */
    static ListSelectedRow rowOfKeys(List<?> keys) {
        ListSelectedRow row = new ListSelectedRow(keys.get(0));
        row.setEntryPrimaryKeyValue(keys.size() > 1 ? keys.get(1) : null);
        row.setSubEntryPrimaryKeyValue(keys.size() > 2 ? keys.get(2) : null);
        return row;
    }

    static ListSelectedRow findByRowKey(ListSelectedRowCollection rows, int rowKey) {
        for (ListSelectedRow row : rows) {
            if (row.getRowKey() == rowKey) {
                return row;
            }
        }
        return null;
    }

    /**
     * The cached fields given at setView; when none were cached yet, those the list cache holds now.
     */
    private List<String> getListFields() {
        return cachedListFields.isEmpty() ? billList.getListCache().getCachedListFields() : cachedListFields;
    }

    private Map<String, String> getKeyFields() {
        return cachedListKeyFields.isEmpty() ? billList.getListCache().getCachedListKeyFields() : cachedListKeyFields;
    }

    /**
     * The value in the row data's column of the field; a column may be named with its dots turned
     * into underscores.
     */
    private static Object columnValue(List<String> listFields, List<Object> rowData, String fieldName) {
        int index = listFields.indexOf(fieldName);
        if (index < 0) {
            index = listFields.indexOf(fieldName.replace('.', '_'));
        }
        return index >= 0 && index < rowData.size() ? rowData.get(index) : null;
    }

    /**
     * The client may send a key as text or as another number type: it is converted to the type of
     * the key property, so the row carries the same key value as a row read from the query. Blank
     * text is no key, as a null read from the query.
     */
    private static Object toKeyType(EntityType entityType, String fieldName, Object value) {
        if (value instanceof String && ((String) value).isBlank()) {
            return null;
        }
        IDataEntityProperty property = entityType == null ? null : entityType.findProperty(fieldName);
        if (property instanceof ISimpleProperty) {
            return DbTypeConverter.safeConvert(((ISimpleProperty) property).getDbType(), value);
        }
        return value;
    }
}
