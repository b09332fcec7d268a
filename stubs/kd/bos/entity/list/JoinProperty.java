// Stand-in of the host framework (plain, in memory): a property a list query joins in from another entity.
package kd.bos.entity.list;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class JoinProperty extends DynamicProperty {

    private static final long serialVersionUID = 1L;
}
