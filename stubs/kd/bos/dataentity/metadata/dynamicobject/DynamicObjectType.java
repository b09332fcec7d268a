// Stand-in of the host framework (plain, in memory): an entity type built at run time from a name
// and a list of properties; it creates the DynamicObject instances of that type.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType, Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private IDataEntityType parent;

    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    private ISimpleProperty primaryKey;

    public DynamicObjectType() {
    }

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    public void setParent(IDataEntityType parent) {
        this.parent = parent;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    /** The first added property that says it is the primary key. */
    @Override
    public ISimpleProperty getPrimaryKey() {
        return primaryKey;
    }

    /**
     * Adds a property and makes this type its parent. A primary-key property becomes the primary
     * key; the item type of a collection property gets this type as its parent.
     */
    public void addProperty(IDataEntityProperty property) {
        if (property instanceof DynamicProperty) {
            ((DynamicProperty) property).setParent(this);
        }
        properties.add(property);
        if (primaryKey == null && property instanceof ISimpleProperty && ((ISimpleProperty) property).isPrimaryKey()) {
            primaryKey = (ISimpleProperty) property;
        }
        if (property instanceof ICollectionProperty
            && ((ICollectionProperty) property).getItemType() instanceof DynamicObjectType) {
            ((DynamicObjectType) ((ICollectionProperty) property).getItemType()).setParent(this);
        }
    }

    /** The property of this type with the name (case-insensitive), or null. */
    @Override
    public IDataEntityProperty findProperty(String name) {
        return properties.get(name);
    }

    public DynamicObject createInstance() {
        return new DynamicObject(this);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + name + "]";
    }
}
