/*
 * Whether the user may see the list's data under its header filters: false when the user has no
 * field permission on the list entity at all, in which case the list shows no rows.
 */
package kd.bos.list;

public class CheckFilterPermissionResult {

    private final boolean hasFieldPermission;

    public CheckFilterPermissionResult(boolean hasFieldPermission) {
        this.hasFieldPermission = hasFieldPermission;
    }

    public boolean isHasFieldPermission() {
        return hasFieldPermission;
    }
}
