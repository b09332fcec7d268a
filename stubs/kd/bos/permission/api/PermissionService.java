// Stand-in of the host framework (plain, in memory): the permission service; it answers with the field-control rules it was given.
package kd.bos.permission.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.orm.query.QFilter;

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

    private final Map<String, List<Long>> permOrgs = new ConcurrentHashMap<>();

    private final Map<String, QFilter> dataRules = new ConcurrentHashMap<>();

    /**
     * Limits a permission item of a user on an entity to these orgs; null gives every org again.
     */
    public void putPermOrgs(long userId, String appId, String entityName, String permItemId, List<Long> orgIds) {
        String key = key(userId, appId, entityName) + "/" + permItemId;
        if (orgIds == null) {
            permOrgs.remove(key);
        } else {
            permOrgs.put(key, new ArrayList<>(orgIds));
        }
    }

    /**
     * Every org unless limited by putPermOrgs; orgViewType is not told apart here.
     */
    public HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entityName,
            String permItemId) {
        List<Long> orgIds = permOrgs.get(key(userId, appId, entityName) + "/" + permItemId);
        return new HasPermOrgResult(orgIds == null, orgIds == null ? new ArrayList<>() : new ArrayList<>(orgIds));
    }

    /**
     * The main orgs (dimension objects) of the permission item: the orgs given by putPermOrgs.
     */
    public HasPermDimObjResult getHasPermDimObjs(long userId, String appId, String entityName, String permItemId) {
        HasPermOrgResult orgs = getAllPermOrgs(userId, "", appId, entityName, permItemId);
        return new HasPermDimObjResult(orgs.hasAllOrgPerm(), orgs.getHasPermOrgs());
    }

    /**
     * The data rule given for the user, app and entity, or null; the custom parameters are not
     * read here.
     */
    public QFilter getDataPermWithOrg(long userId, String appId, String entityName, Map<String, Object> customParams) {
        return dataRules.get(key(userId, appId, entityName));
    }

    private static String key(long userId, String appId, String entityName) {
        return userId + "/" + appId + "/" + entityName;
    }
}
