/*
 * Reads the filter schemes users save for lists. A scheme is a row of the entity
 * "bos_filterscheme" in the data store: its id, the owning user ("userid") and whether it is a
 * fixed preset ("fixed").
 */
package kd.bos.list.query;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.orm.ORM;

public class SchemeQuery {

    static final String SCHEME_ENTITY = "bos_filterscheme";

    public SchemeQuery() {
    }

    /**
     * The saved scheme, or null when none has this id (for example its owner deleted it). A scheme
     * being copied is named by JSON text {"copyId": id}; the copied scheme is read then.
     */
    public FilterScheme getScheme(String schemeId) {
        String id = schemeId;
        if (id != null && id.contains("copyId")) {
            Map<?, ?> copy = SerializationUtils.fromJsonString(id, Map.class);
            id = copy == null || copy.get("copyId") == null ? null : copy.get("copyId").toString();
        }
        if (StringUtils.isBlank(id)) {
            return null;
        }
        DynamicObject row = ORM.create().load(SCHEME_ENTITY, id);
        if (row == null) {
            return null;
        }
        FilterScheme scheme = new FilterScheme();
        scheme.setId(String.valueOf(row.getPkValue()));
        Object userId = row.get("userid");
        scheme.setUserId(userId instanceof Number ? ((Number) userId).longValue()
                : userId == null ? 0L : Long.parseLong(userId.toString()));
        Object fixed = row.get("fixed");
        scheme.setFixed(fixed instanceof Boolean ? (Boolean) fixed : fixed != null && Boolean.parseBoolean(fixed.toString()));
        return scheme;
    }
}
