// Stand-in of the host framework (plain, in memory): the bill type field of a bill.
package kd.bos.entity.property;

public class BillTypeProp extends BasedataProp {

    private static final long serialVersionUID = 1L;
}
