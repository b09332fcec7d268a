/*
 * The sort order a user chose for a list under one filter scheme, kept in the list cache as JSON.
 * An empty instance ("{}") has no scheme id and no sort fields.
 */
package kd.bos.list;

import java.util.List;

public class UserSortSettingCache {

    private String schemeId;

    private List<FieldSort> userSortSetting;

    public UserSortSettingCache() {
    }

    public String getSchemeId() {
        return schemeId;
    }

    public void setSchemeId(String schemeId) {
        this.schemeId = schemeId;
    }

    public List<FieldSort> getUserSortSetting() {
        return userSortSetting;
    }

    public void setUserSortSetting(List<FieldSort> userSortSetting) {
        this.userSortSetting = userSortSetting;
    }
}
