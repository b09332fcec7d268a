// Stand-in of the host framework (plain, in memory): a yes/no (check box) field.
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {

    private static final long serialVersionUID = 1L;
}
