// Stand-in of the host framework (plain, in memory): the bill parameters of each entity (e.g. "maxpagesize", "isscrollload", "enablecount"), as set.
package kd.bos.param;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ParameterReader {

    private static final Map<String, Map<String, Object>> BILL_PARAMETERS = new ConcurrentHashMap<>();

    private ParameterReader() {
    }

    /**
     * A copy of the entity's bill parameters; empty, never null, when none are set.
     */
    public static Map<String, Object> loadBillParameterObjectFromCache(String entityId) {
        Map<String, Object> parameters = entityId == null ? null : BILL_PARAMETERS.get(entityId);
        return parameters == null ? new HashMap<>() : new HashMap<>(parameters);
    }
}
