// Stand-in of the host framework (plain, in memory): a field whose value is chosen from a list of items.
package kd.bos.entity.property;

public class ComboProp extends FieldProp {

    private static final long serialVersionUID = 1L;
}
