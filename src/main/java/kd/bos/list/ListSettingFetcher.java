/*
 * Reads the list column settings a user saved (one map per column: "listFieldKey", "visible" as a
 * bit mask, width and order). They are kept as a user setting under the list's key, extended by
 * ".<scheme id>" for a filter scheme of a normal list; a lookup list has one setting for all
 * schemes. The settings the page cached for the same scheme are used before the stored ones.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.service.IUserService;
import kd.bos.service.ServiceFactory;

final class ListSettingFetcher {

    private ListSettingFetcher() {
    }

    /**
     * A new list of copies of the column settings, or null when the user saved none.
     */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> getListFieldsControlColumns(String baseKey, String schemeId, boolean isLookUp,
            UserListColumnSettingCache userListColumnSettingCache) {
        boolean isByScheme = StringUtils.isNotBlank(schemeId) && !isLookUp;
        if (userListColumnSettingCache != null && userListColumnSettingCache.getUserListColumnSetting() != null
                && sameScheme(userListColumnSettingCache.getSchemeId(), isByScheme ? schemeId : null)) {
            return copy(userListColumnSettingCache.getUserListColumnSetting());
        }
        String settingKey = isByScheme ? baseKey + "." + schemeId : baseKey;
        IUserService userService = ServiceFactory.getService(IUserService.class);
        String setting = userService.getSetting(RequestContext.get().getCurrUserId(), settingKey);
        if (StringUtils.isBlank(setting)) {
            return null;
        }
        List<Map<String, Object>> columns = new ArrayList<>();
        for (Object column : SerializationUtils.fromJsonStringToList(setting, Map.class)) {
            columns.add((Map<String, Object>) column);
        }
        return columns;
    }

    private static boolean sameScheme(String cachedSchemeId, String schemeId) {
        return StringUtils.isBlank(cachedSchemeId) ? StringUtils.isBlank(schemeId) : cachedSchemeId.equals(schemeId);
    }

    private static List<Map<String, Object>> copy(List<Map<String, Object>> columns) {
        List<Map<String, Object>> copy = new ArrayList<>(columns.size());
        for (Map<String, Object> column : columns) {
            copy.add(new LinkedHashMap<>(column));
        }
        return copy;
    }
}
