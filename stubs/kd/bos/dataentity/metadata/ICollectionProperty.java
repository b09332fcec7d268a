// Stand-in of the host framework (plain, in memory): a property holding a collection of child
// entities (rows of an entry).
package kd.bos.dataentity.metadata;

public interface ICollectionProperty extends IDataEntityProperty {

    /** The type of the child entities. */
    IDataEntityType getItemType();
}
