// Stand-in of the host framework (plain, in memory): the type of a bill (a business document).
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.MainOrgProp;

public class BillEntityType extends MainEntityType {

    private static final long serialVersionUID = 1L;

    public BillEntityType(String name) {
        super(name);
    }

    /** The head's main org property: the one named by getMainOrg(), or null. */
    public MainOrgProp getMainOrgProperty() {
        String name = getMainOrg();
        IDataEntityProperty p = name == null ? null : getProperties().get(name);
        return p instanceof MainOrgProp ? (MainOrgProp) p : null;
    }
}
