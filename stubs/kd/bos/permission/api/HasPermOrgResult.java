// Stand-in of the host framework (plain, in memory): the orgs a user holds a permission in.
package kd.bos.permission.api;

import java.util.List;

public class HasPermOrgResult {

    private final boolean allOrgPerm;

    private final List<Long> hasPermOrgs;

    public HasPermOrgResult(boolean allOrgPerm, List<Long> hasPermOrgs) {
        this.allOrgPerm = allOrgPerm;
        this.hasPermOrgs = hasPermOrgs;
    }

    /** True when the user holds the permission in every org. */
    public boolean hasAllOrgPerm() {
        return allOrgPerm;
    }

    /** The org ids, when not every org. */
    public List<Long> getHasPermOrgs() {
        return hasPermOrgs;
    }
}
