// Stand-in of the host framework (plain, in memory): the main organisation field of a bill.
package kd.bos.entity.property;

public class MainOrgProp extends OrgProp {

    private static final long serialVersionUID = 1L;
}
