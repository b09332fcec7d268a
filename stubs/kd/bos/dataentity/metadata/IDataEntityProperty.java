// Stand-in of the host framework (plain, in memory): a property of an entity type.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {

    String getName();

    LocaleString getDisplayName();

    /** The entity type that holds this property. */
    IDataEntityType getParent();
}
