// Stand-in of the host framework (plain, in memory): a field that refers to a base data entity.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityType;

public interface IBasedataField {

    String getName();

    /** The name of the referenced base data entity type. */
    String getBaseEntityId();

    /** The type of the referenced base data. */
    IDataEntityType getComplexType();

    /** The key of the referenced entity's property shown for the reference ("name", "number", ...). */
    String getDisplayProp();

    /** The key of the org field that controls which base data rows may be used. */
    String getOrgProp();
}
