// Stand-in of the host framework (plain, in memory): a field referring to a user.
package kd.bos.entity.property;

public class UserProp extends BasedataProp {

    private static final long serialVersionUID = 1L;
}
