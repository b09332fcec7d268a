// Stand-in of the host framework (plain, in memory): picked base data rows as their primary keys and the texts shown for them.
package kd.bos.form;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.property.IBasedataField;

public class SimpleBaseData {

    private final List<Object> ids;

    private final List<Object> values;

    public SimpleBaseData(List<Object> ids, List<Object> values) {
        this.ids = ids;
        this.values = values;
    }

    public List<Object> getIds() {
        return ids;
    }

    public List<Object> getValues() {
        return values;
    }

    /**
     * The picked rows' keys and, for each, the row's number when the entity's field fieldKey shows
     * numbers, else its name; the rows are read from the store, and a row not found shows its key.
     */
    public static SimpleBaseData loadSimpleBaseDataWithPkToName(BasedataEntityType basedataEntityType,
            ListSelectedRowCollection rows, String fieldKey, MainEntityType entityType, String fieldName) {
        String displayProperty = basedataEntityType.getNameProperty();
        IDataEntityProperty field = entityType.findProperty(fieldKey);
        if (field instanceof IBasedataField && "number".equalsIgnoreCase(((IBasedataField) field).getDisplayProp())) {
            displayProperty = basedataEntityType.getNumberProperty();
        }
        List<Object> pks = new ArrayList<>();
        for (ListSelectedRow row : rows) {
            pks.add(row.getPrimaryKeyValue());
        }
        Map<Object, DynamicObject> loaded = BusinessDataReader.loadFromCache(pks.toArray(), basedataEntityType);
        List<Object> values = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject baseData = loaded.get(pk);
            ILocaleString text = baseData == null ? null : baseData.getLocaleString(displayProperty);
            values.add(text == null ? String.valueOf(pk) : text.getLocaleValue());
        }
        return new SimpleBaseData(pks, values);
    }
}
