// Stand-in of the host framework (plain, in memory): the permission service; it answers with the field-control rules it was given.
package kd.bos.permission.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionService {

    private final Map<String, FieldControlRules> fieldControlRules = new ConcurrentHashMap<>();

    /**
     * Null when no rules were given for this user, app and entity.
     */
    public FieldControlRules getFieldControlRules(long userId, String appId, String entityName) {
        return fieldControlRules.get(key(userId, appId, entityName));
    }

    public void putFieldControlRules(long userId, String appId, String entityName, FieldControlRules rules) {
        fieldControlRules.put(key(userId, appId, entityName), rules);
    }

    private static String key(long userId, String appId, String entityName) {
        return userId + "/" + appId + "/" + entityName;
    }
}
