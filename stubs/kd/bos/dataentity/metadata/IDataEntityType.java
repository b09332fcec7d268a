// Stand-in of the host framework (plain, in memory): the type of an entity (its name and properties).
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType {

    String getName();

    /** The enclosing type (for an entry, its bill type); null for a top-level type. */
    IDataEntityType getParent();

    DataEntityPropertyCollection getProperties();

    ISimpleProperty getPrimaryKey();

    IDataEntityProperty findProperty(String name);
}
