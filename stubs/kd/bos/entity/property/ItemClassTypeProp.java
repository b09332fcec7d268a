// Stand-in of the host framework (plain, in memory): the field that chooses which base data entity an ItemClassProp refers to.
package kd.bos.entity.property;

public class ItemClassTypeProp extends FieldProp {

    private static final long serialVersionUID = 1L;
}
