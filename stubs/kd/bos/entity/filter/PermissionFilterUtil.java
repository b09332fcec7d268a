// Stand-in of the host framework (plain, in memory): permission filters of entities.
package kd.bos.entity.filter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;

public class PermissionFilterUtil {

    private static final Map<String, QFilter> SPECIAL_DATA_PERMISSIONS = new ConcurrentHashMap<>();

    /** Only audited rows ("status" = "C") of an entity with a "status" field; null for others. */
    public static QFilter getApprovedFilter(MainEntityType entityType) {
        if (entityType == null || entityType.findProperty("status") == null) {
            return null;
        }
        return new QFilter("status", "=", "C");
    }

    /** The special data permission given for the entity and permission item, or null. */
    public static QFilter getSpecialDataPermissionFilter(String appId, String entityId, String permItem,
            ITimeService timeService, IUserService userService) {
        return SPECIAL_DATA_PERMISSIONS.get(entityId + "/" + permItem);
    }
}
