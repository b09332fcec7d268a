// Stand-in of the host framework (plain, in memory): what a page hides when the system runs with a single org.
package kd.bos.form;

import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.OrgProp;

public class CoreSingleOrgContextHelper {

    /** True for a filter field on an org: with one org there is nothing to choose. */
    public static boolean isNeedHideOrg(FilterField filterField) {
        return filterField.getLatestParent() instanceof OrgProp;
    }
}
