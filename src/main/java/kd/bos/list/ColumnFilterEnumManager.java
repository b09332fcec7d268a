/*
 * The candidate values of a list's header-column filters: the distinct values a column's field
 * takes in the list's data under the list's filter, less the filters on that field itself (so the
 * user can widen the column's own filter again). They are queried once per column and kept in the
 * list cache until a new bind, paging or another column's filter makes them stale; the client gets
 * them a page of BillList.LIMIT values at a time, narrowed by a search text.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterField;
import kd.bos.form.IClientViewProxy;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

class ColumnFilterEnumManager {

    private final BillList billList;

    ColumnFilterEnumManager(BillList billList) {
        this.billList = billList;
    }

    /**
     * Sends the client the column's values that contain the search text (ignoring case), from
     * position start on, at most BillList.LIMIT of them, with whether more follow. A column whose
     * field cannot be found has no values.
     */
    void loadFilterEnumItems(String fieldName, String searchKey, int start) {
        ListCache listCache = billList.getListCache();
        List<String> values = listCache.getColumnFilterEnumValues(fieldName);
        if (values == null) {
            values = queryValues(fieldName);
            listCache.putColumnFilterEnumValues(fieldName, values);
        }
        List<String> matching = new ArrayList<>();
        String search = StringUtils.isBlank(searchKey) ? null : searchKey.toLowerCase(Locale.ROOT);
        for (String value : values) {
            if (search == null || value.toLowerCase(Locale.ROOT).contains(search)) {
                matching.add(value);
            }
        }
        int from = Math.max(0, Math.min(start, matching.size()));
        int to = Math.min(matching.size(), from + BillList.LIMIT);
        Map<String, Object> items = new LinkedHashMap<>();
        items.put("fieldName", fieldName);
        items.put("start", from);
        items.put("items", new ArrayList<>(matching.subList(from, to)));
        items.put("hasMore", to < matching.size());
        IClientViewProxy clientViewProxy = billList.getView().getService(IClientViewProxy.class);
        clientViewProxy.invokeControlMethod(billList.getKey(), "setBaseDataItems", items);
    }

    /**
     * After a header filter: the values of every other column are stale, and on a reset those of
     * the current column too.
     */
    void invalidateCache(String currentFieldName, boolean isReset) {
        ListCache listCache = billList.getListCache();
        List<String> kept = new ArrayList<>();
        for (String fieldName : listCache.getColumnFilterEnumFieldNames()) {
            if (!isReset && fieldName.equals(currentFieldName)) {
                kept.add(fieldName);
            } else {
                listCache.removeColumnFilterEnumValues(fieldName);
            }
        }
        listCache.putColumnFilterEnumFieldNames(kept);
    }

    void invalidateAllCache() {
        ListCache listCache = billList.getListCache();
        for (String fieldName : listCache.getColumnFilterEnumFieldNames()) {
            listCache.removeColumnFilterEnumValues(fieldName);
        }
        listCache.removeColumnFilterEnumFieldNames();
    }

    /**
     * The distinct values (as text, base data by key) of the column's field in the list's data,
     * in the order found.
     */
    private List<String> queryValues(String fieldName) {
        MainEntityType entityType = (MainEntityType) billList.getEntityType();
        FilterField filterField = new HeaderFieldNameConverter(billList.getListCache().getFieldKeyMap(), entityType)
                .getColumnFilterField(fieldName, billList.getFlexFilterFields());
        if (filterField == null) {
            return new ArrayList<>();
        }
        String fullFieldName = filterField.getFullFieldName();
        List<QFilter> filters = new ArrayList<>();
        for (QFilter filter : billList.generalFilterParameter().getQFilters()) {
            if (filter != null && !fullFieldName.equalsIgnoreCase(filter.getProperty())) {
                filters.add(filter);
            }
        }
        Set<String> values = new LinkedHashSet<>();
        try (DataSet dataSet = ORM.create().queryDataSet(ColumnFilterEnumManager.class.getName() + ".queryValues",
                entityType.getName(), fullFieldName, filters.toArray(new QFilter[0]))) {
            while (dataSet.hasNext()) {
                Object value = dataSet.next().get(fullFieldName);
                if (value instanceof DynamicObject) {
                    value = ((DynamicObject) value).getPkValue();
                }
                if (value != null) {
                    values.add(value.toString());
                }
            }
        }
        return new ArrayList<>(values);
    }
}
