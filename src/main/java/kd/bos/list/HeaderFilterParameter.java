/*
 * What building the header-column filters gives the list besides the filters themselves: the
 * fields the filters select on, those of them filtered without a compare type, the names of
 * filtered fields the user may not read, and the permission check.
 */
package kd.bos.list;

import java.util.LinkedHashSet;
import java.util.Set;

public class HeaderFilterParameter {

    private final Set<String> selectFields = new LinkedHashSet<>();

    private final Set<String> selectFieldsWithNotCompare = new LinkedHashSet<>();

    /**
     * Mutable: the list adds the names of unreadable filter-panel fields to it before showing them.
     */
    private final Set<String> cannotReadFilterNames = new LinkedHashSet<>();

    private CheckFilterPermissionResult checkFilterPermissionResult = new CheckFilterPermissionResult(true);

    public Set<String> getSelectFields() {
        return selectFields;
    }

    public Set<String> getSelectFieldsWithNotCompare() {
        return selectFieldsWithNotCompare;
    }

    public Set<String> getCannotReadFilterNames() {
        return cannotReadFilterNames;
    }

    public CheckFilterPermissionResult getCheckFilterPermissionResult() {
        return checkFilterPermissionResult;
    }

    public void setCheckFilterPermissionResult(CheckFilterPermissionResult checkFilterPermissionResult) {
        this.checkFilterPermissionResult = checkFilterPermissionResult;
    }
}
