// Stand-in of the host framework (plain, in memory): the property of a bill that holds the rows of
// an entry; its item type is the entry's type.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;

public class EntryProp extends DynamicProperty implements ICollectionProperty {

    private static final long serialVersionUID = 1L;

    private EntityType itemType;

    /** An entry property named after its entry type. */
    public EntryProp(EntityType itemType) {
        setName(itemType.getName());
        this.itemType = itemType;
    }

    @Override
    public IDataEntityType getItemType() {
        return itemType;
    }
}
