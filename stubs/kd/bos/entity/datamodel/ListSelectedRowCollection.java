// Stand-in of the host framework (plain, in memory): selected list rows, kept as JSON text in caches.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Function;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {

    private static final long serialVersionUID = 1L;

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * A JSON array of rows; an empty collection gives "[]".
     */
    public String serialize() {
        try {
            return MAPPER.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static ListSelectedRowCollection deSerialize(String json) {
        try {
            return MAPPER.readValue(json, ListSelectedRowCollection.class);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * A copy whose rows keep only the primary key and the row key.
     */
    public ListSelectedRowCollection clearNonPKFields() {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (ListSelectedRow row : this) {
            ListSelectedRow pkRow = new ListSelectedRow(row.getPrimaryKeyValue());
            pkRow.setRowKey(row.getRowKey());
            rows.add(pkRow);
        }
        return rows;
    }

    private boolean clearFlag;

    /** True when the picker returns to clear the value rather than with picked rows. */
    public boolean isClearFlag() {
        return clearFlag;
    }

    /**
     * The rows' primary keys, each once, in the order first met (the number of bills selected).
     */
    public Object[] getPrimaryKeyValues() {
        return distinct(ListSelectedRow::getPrimaryKeyValue);
    }

    /**
     * The rows' entry keys, each once, in the order first met; a row without one gives null.
     */
    public Object[] getEntryPrimaryKeyValues() {
        return distinct(ListSelectedRow::getEntryPrimaryKeyValue);
    }

    /**
     * The rows' sub-entry keys, each once, in the order first met; a row without one gives null.
     */
    public Object[] getSubEntryPrimaryKeyValues() {
        return distinct(ListSelectedRow::getSubEntryPrimaryKeyValue);
    }

    private Object[] distinct(Function<ListSelectedRow, Object> key) {
        Set<Object> keys = new LinkedHashSet<>();
        for (ListSelectedRow row : this) {
            keys.add(key.apply(row));
        }
        return keys.toArray();
    }
}
