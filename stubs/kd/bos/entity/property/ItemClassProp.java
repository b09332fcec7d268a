// Stand-in of the host framework (plain, in memory): a base data field whose base data entity is chosen by another field.
package kd.bos.entity.property;

public class ItemClassProp extends BasedataProp {

    private static final long serialVersionUID = 1L;

    private String typePropName;

    /** The key of the ItemClassTypeProp field choosing the entity. */
    public String getTypePropName() {
        return typePropName;
    }
}
