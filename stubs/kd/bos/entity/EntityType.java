// Stand-in of the host framework (plain, in memory): the type of a business entity (a bill, base
// data, or one of their entries).
package kd.bos.entity;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityType extends DynamicObjectType {

    private static final long serialVersionUID = 1L;

    public EntityType() {
    }

    public EntityType(String name) {
        super(name);
    }

    /**
     * Finds a property by its key (case-insensitive): first among this type's own properties, then
     * in its entries (field keys are unique in a form, so an entry field is found by its key alone).
     * "entry.field" looks up the field in the named entry.
     */
    @Override
    public IDataEntityProperty findProperty(String name) {
        if (name == null) {
            return null;
        }
        IDataEntityProperty property = super.findProperty(name);
        if (property != null) {
            return property;
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            IDataEntityProperty head = super.findProperty(name.substring(0, dot));
            return head instanceof ICollectionProperty
                ? ((ICollectionProperty) head).getItemType().findProperty(name.substring(dot + 1)) : null;
        }
        for (IDataEntityProperty p : getProperties()) {
            if (p instanceof ICollectionProperty) {
                property = ((ICollectionProperty) p).getItemType().findProperty(name);
                if (property != null) {
                    return property;
                }
            }
        }
        return null;
    }
}
