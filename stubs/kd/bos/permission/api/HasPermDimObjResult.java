// Stand-in of the host framework (plain, in memory): the dimension objects (main orgs) a user holds a permission in.
package kd.bos.permission.api;

import java.util.List;

public class HasPermDimObjResult {

    private final boolean allDimObjPerm;

    private final List<Long> hasPermDimObjs;

    public HasPermDimObjResult(boolean allDimObjPerm, List<Long> hasPermDimObjs) {
        this.allDimObjPerm = allDimObjPerm;
        this.hasPermDimObjs = hasPermDimObjs;
    }

    /** True when the user holds the permission for every dimension object. */
    public boolean hasAllDimObjPerm() {
        return allDimObjPerm;
    }

    /** The dimension object ids, when not every one. */
    public List<Long> getHasPermDimObjs() {
        return hasPermDimObjs;
    }
}
