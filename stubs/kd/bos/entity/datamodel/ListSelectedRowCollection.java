// Stand-in of the host framework (plain, in memory): selected list rows, kept as JSON text in caches.
package kd.bos.entity.datamodel;

import java.util.ArrayList;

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

    public void setClearFlag(boolean clearFlag) {
        this.clearFlag = clearFlag;
    }
}
