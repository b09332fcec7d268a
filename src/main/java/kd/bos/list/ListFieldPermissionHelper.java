/*
 * Works out which fields the current user may not read in a list, narrowed to the main
 * organizations the list is filtered by. updateFilterMainOrgIds takes those organization ids from
 * the common filter or, failing that, from the scheme filter, and stores them Base64-serialized in
 * the page cache, so they survive across requests for the same page. getCanNotReadFields reads
 * them back and asks the permission services for the unreadable fields, remembering the last
 * answer in this instance until the stored ids change. clearFilterMainOrgIds drops the stored ids,
 * which makes the next lookup fall back to the user's fields without an organization.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.form.IPageCache;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.FieldControlRuleDto;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;

public class ListFieldPermissionHelper {

    /**
     * Page-cache key under which the serialized filter org id list is kept, shared by every helper
     * built on the same page cache.
     */
    private static final String  FILTER_MAIN_ORG_IDS_KEY = "bos_listview_fmoids";

    private final IPageCache     pageCache;

    /**
     * Last computed answer, valid only for cachedFilterMainOrgIds; both live only as long as this
     * helper instance.
     */
    private Set<String>          cachedCanNotReadFields;

    private List<Long>           cachedFilterMainOrgIds;

    public ListFieldPermissionHelper(ListCache listCache) {
        this.pageCache = listCache.getPageCache();
    }

    public ListFieldPermissionHelper(IPageCache pageCache) {
        this.pageCache = pageCache;
    }

    public void clearFilterMainOrgIds() {
        pageCache.remove(FILTER_MAIN_ORG_IDS_KEY);
    }

    /**
     * Common filter ids win whenever they are non-empty; scheme filter ids are used only
     * otherwise. If neither yields ids, any previously stored ids stay in the cache untouched.
     */
    public void updateFilterMainOrgIds(List<Long> commonFilterOrgIds,
            List<Map<String, List<Object>>> schemeFilterValues, MainEntityType entityType) {
        if (commonFilterOrgIds != null && !commonFilterOrgIds.isEmpty()) {
            setFilterMainOrgIds(new ArrayList<>(commonFilterOrgIds));
            return;
        }
        if (schemeFilterValues != null) {
            List<Long> schemeOrgIds = extractMainOrgIdsFromSchemeFilter(schemeFilterValues, entityType);
            if (!schemeOrgIds.isEmpty()) {
                setFilterMainOrgIds(schemeOrgIds);
            }
        }
    }

    public Set<String> getCanNotReadFields(String appId, String entityName) {
        List<Long> filterMainOrgIds = getFilterMainOrgIds();
        // Objects.equals compares list contents, so ids deserialized anew each call still hit the
        // remembered result when unchanged; the null check makes the first call always compute,
        // even when no ids are stored.
        if (cachedCanNotReadFields == null || !Objects.equals(cachedFilterMainOrgIds, filterMainOrgIds)) {
            cachedFilterMainOrgIds = filterMainOrgIds;
            cachedCanNotReadFields = computeCanNotReadFields(appId, entityName, filterMainOrgIds);
        }
        return cachedCanNotReadFields;
    }

    @SuppressWarnings("unchecked")
    private List<Long> getFilterMainOrgIds() {
        String value = pageCache.get(FILTER_MAIN_ORG_IDS_KEY);
        if (value != null) {
            return (List<Long>) SerializationUtils.deSerializeFromBase64(value);
        }
        return null;
    }

    /**
     * A null list removes the key rather than storing a serialized null, so getFilterMainOrgIds
     * then returns null.
     */
    private void setFilterMainOrgIds(List<Long> filterMainOrgIds) {
        if (filterMainOrgIds != null) {
            pageCache.put(FILTER_MAIN_ORG_IDS_KEY, SerializationUtils.serializeToBase64(filterMainOrgIds));
        } else {
            pageCache.remove(FILTER_MAIN_ORG_IDS_KEY);
        }
    }

    /**
     * Exactly one org uses the service's per-org lookup; several orgs merge the user's field
     * rules; no ids, an empty list, or no rules returned fall back to the lookup with a null org.
     */
    private Set<String> computeCanNotReadFields(String appId, String entityName, List<Long> filterMainOrgIds) {
        if (filterMainOrgIds != null && filterMainOrgIds.size() == 1) {
            return ListPermissionService.getCanNotReadFields(appId, entityName, filterMainOrgIds.get(0));
        }
        if (filterMainOrgIds != null && !filterMainOrgIds.isEmpty()) {
            FieldControlRules fieldControlRules = queryFieldControlRules(appId, entityName);
            if (fieldControlRules != null) {
                return computeCanNotReadFieldsByOrgIds(fieldControlRules, filterMainOrgIds);
            }
        }
        return ListPermissionService.getCanNotReadFields(appId, entityName, null);
    }

    private FieldControlRules queryFieldControlRules(String appId, String entityName) {
        PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
        return permissionService.getFieldControlRules(RequestContext.get().getCurrUserId(), appId, entityName);
    }

    /**
     * Builds the union over the selected orgs, so a field is hidden when any selected org forbids
     * it. Example: orgs [100, 200], rule for 100 hides {a}, rule for 200 hides {b}, rule for 300
     * hides {c}: result {a, b}. Rules without a main org id are ignored.
     */
    private Set<String> computeCanNotReadFieldsByOrgIds(FieldControlRules fieldControlRules, List<Long> orgIds) {
        Set<String> canNotReadFields = new HashSet<>(16);
        Set<Long> orgIdSet = new HashSet<>(orgIds);
        for (FieldControlRuleDto ruleDto : fieldControlRules.getFieldControlRuleDtos()) {
            if (ruleDto.getMainOrgId() != null && orgIdSet.contains(ruleDto.getMainOrgId())) {
                FieldControlRule rule = ruleDto.getFieldControlRule();
                if (rule != null && rule.getCanNotReadFields() != null) {
                    canNotReadFields.addAll(rule.getCanNotReadFields());
                }
            }
        }
        return canNotReadFields;
    }

    /**
     * Only the first filter entry on the main org field counts: its ids are returned, or an empty
     * list if it has none, and later entries are never examined.
     */
    private List<Long> extractMainOrgIdsFromSchemeFilter(List<Map<String, List<Object>>> schemeFilterValues,
            MainEntityType entityType) {
        if (schemeFilterValues.isEmpty()) {
            return Collections.emptyList();
        }
        String mainOrgFieldName = getMainOrgFieldName(entityType);
        if (mainOrgFieldName == null) {
            return Collections.emptyList();
        }
        for (Map<String, List<Object>> dct : schemeFilterValues) {
            List<Object> fieldNames = dct.get("FieldName");
            if (fieldNames != null && !fieldNames.isEmpty()) {
                String fieldName = fieldNames.get(0).toString();
                // Also accepts sub-fields of the org field; with main org field "org", both "org"
                // and "org.number" match, but "orgx" does not.
                if (mainOrgFieldName.equals(fieldName) || fieldName.startsWith(mainOrgFieldName + ".")) {
                    List<Object> idList = dct.get("Id");
                    // The "Id" key is tried before "id"; an entry with both uses only "Id".
                    if (idList == null) {
                        idList = dct.get("id");
                    }
                    if (idList != null && !idList.isEmpty()) {
                        List<Long> orgIds = new ArrayList<>();
                        for (Object id : idList) {
                            // Null, blank and non-numeric ids are dropped, so ["101", "abc", " "]
                            // yields [101], and a list of only such ids yields an empty list,
                            // leaving the stored ids unchanged.
                            if (id != null && StringUtils.isNotBlank(id.toString())) {
                                try {
                                    orgIds.add(Long.parseLong(id.toString()));
                                } catch (NumberFormatException e) {
                                    // non-numeric ids are skipped
                                }
                            }
                        }
                        return orgIds;
                    }
                    return Collections.emptyList();
                }
            }
        }
        return Collections.emptyList();
    }

    /**
     * Prefers the permission data-dimension field when function control is on and the key is
     * neither blank nor the literal text "null"; otherwise a bill's main org property name;
     * otherwise null, which disables scheme filter extraction.
     */
    private String getMainOrgFieldName(MainEntityType entityType) {
        if (entityType == null) {
            return null;
        }
        String dimFldKey = entityType.getPermissionControlType().getDataDimensionField();
        boolean isControlFunction = entityType.getPermissionControlType().isControlFunction();
        if (isControlFunction && StringUtils.isNotBlank(dimFldKey) && !"null".equals(dimFldKey)) {
            return dimFldKey;
        }
        if (entityType instanceof BillEntityType) {
            MainOrgProp mainOrgProp = ((BillEntityType) entityType).getMainOrgProperty();
            if (mainOrgProp != null) {
                return mainOrgProp.getName();
            }
        }
        return null;
    }
}
