/*
 * Queries over base data and bills that lists need outside their own data query.
 */
package kd.bos.list.query.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public final class BaseDataQuery {

    private BaseDataQuery() {
    }

    /**
     * The primary keys of the entity's rows whose field (a full field name, e.g.
     * "entryentity.material") holds one of the values and that pass the extra filters; each key
     * once, in the order found. No values give no keys.
     */
    public static List<Object> queryPkIdsByField(String entityName, String fullFieldName, List<Object> values, QFilter[] extraFilters) {
        List<Object> pkIds = new ArrayList<>();
        if (values == null || values.isEmpty()) {
            return pkIds;
        }
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityName);
        String pkName = entityType.getPrimaryKey().getName();
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter(fullFieldName, "in", values));
        if (extraFilters != null) {
            filters.addAll(Arrays.asList(extraFilters));
        }
        Set<Object> found = new LinkedHashSet<>();
        try (DataSet dataSet = ORM.create().queryDataSet(BaseDataQuery.class.getName() + ".queryPkIdsByField", entityName, pkName,
                filters.toArray(new QFilter[0]))) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                found.add(row.get(pkName));
            }
        }
        pkIds.addAll(found);
        return pkIds;
    }
}
