// Stand-in of the host framework (plain, in memory): a field referring to assistant data of one group.
package kd.bos.entity.property;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;

public class AssistantProp extends BasedataProp {

    private static final long serialVersionUID = 1L;

    private String asstTypeId;

    /** The id of the assistant data group the values come from. */
    public String getAsstTypeId() {
        return asstTypeId;
    }

    /** Limits the assistant data rows to the field's group (their "group" field); null without a group. */
    public QFilter getGroupQFilter() {
        return StringUtils.isBlank(asstTypeId) ? null : new QFilter("group", "=", Long.valueOf(asstTypeId));
    }
}
