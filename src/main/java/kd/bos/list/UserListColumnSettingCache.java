/*
 * The list columns a user set up for a list under one filter scheme, one map of column settings
 * per column, kept in the list cache as JSON. An empty instance ("{}") has neither scheme id nor
 * columns.
 */
package kd.bos.list;

import java.util.List;
import java.util.Map;

public class UserListColumnSettingCache {

    private String schemeId;

    private List<Map<String, Object>> userListColumnSetting;

    public UserListColumnSettingCache() {
    }

    public String getSchemeId() {
        return schemeId;
    }

    public void setSchemeId(String schemeId) {
        this.schemeId = schemeId;
    }

    public List<Map<String, Object>> getUserListColumnSetting() {
        return userListColumnSetting;
    }

    public void setUserListColumnSetting(List<Map<String, Object>> userListColumnSetting) {
        this.userListColumnSetting = userListColumnSetting;
    }
}
