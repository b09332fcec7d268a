// Stand-in of the host framework (plain, in memory): a flexible (multi-dimension) field.
package kd.bos.entity.property;

public class FlexProp extends FieldProp {

    private static final long serialVersionUID = 1L;
}
