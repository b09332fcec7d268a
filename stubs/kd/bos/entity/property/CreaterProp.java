// Stand-in of the host framework (plain, in memory): the creator (or approver) field of a bill.
package kd.bos.entity.property;

public class CreaterProp extends UserProp {

    private static final long serialVersionUID = 1L;
}
