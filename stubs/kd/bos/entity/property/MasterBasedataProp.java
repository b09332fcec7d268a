// Stand-in of the host framework (plain, in memory): the master data reference of a base data entity (its parent is the base data type).
package kd.bos.entity.property;

public class MasterBasedataProp extends BasedataProp {

    private static final long serialVersionUID = 1L;
}
