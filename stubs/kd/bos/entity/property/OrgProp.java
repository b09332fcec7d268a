// Stand-in of the host framework (plain, in memory): a field referring to an organisation.
package kd.bos.entity.property;

import java.util.HashMap;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public class OrgProp extends BasedataProp {

    private static final long serialVersionUID = 1L;

    private QFilter bizOrgFilter;

    private final Map<String, Object> showFormCustomParams = new HashMap<>();

    /** The filter limiting the orgs to those of the field's business function, or null. */
    public QFilter getBizOrgFilter() {
        return bizOrgFilter;
    }

    /** Custom parameters passed to the org picker form (live map). */
    public Map<String, Object> getShowFormCustomParams() {
        return showFormCustomParams;
    }
}
