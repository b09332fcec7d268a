// Stand-in of the host framework (plain, in memory): a quantity field.
package kd.bos.entity.property;

public class QtyProp extends DecimalProp {

    private static final long serialVersionUID = 1L;
}
