// Stand-in of the host framework (plain, in memory): the type of a top-level business entity (the
// head of a bill or of base data), as registered in EntityMetadataCache.
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.MainOrgProp;

public class MainEntityType extends EntityType {

    private static final long serialVersionUID = 1L;

    private transient PermissionControlType permissionControlType;

    public MainEntityType() {
    }

    public MainEntityType(String name) {
        super(name);
    }

    /** The key of the main org field: the first MainOrgProp of the head. */
    public String getMainOrg() {
        for (IDataEntityProperty p : getProperties()) {
            if (p instanceof MainOrgProp) {
                return p.getName();
            }
        }
        return null;
    }

    public PermissionControlType getPermissionControlType() {
        if (permissionControlType == null) {
            permissionControlType = new PermissionControlType();
        }
        return permissionControlType;
    }
}
