// Stand-in of the host framework (plain, in memory): a field referring to a base data entity; the
// entity's value is the referenced row's primary key (or the referenced DynamicObject).
package kd.bos.entity.property;

import java.sql.Types;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityMetadataCache;

public class BasedataProp extends FieldProp implements IBasedataField {

    private static final long serialVersionUID = 1L;

    private String baseEntityId;

    private String displayProp;

    private String orgProp;

    public BasedataProp() {
        setDbType(Types.BIGINT);
    }

    @Override
    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    /** The registered type of the base entity (EntityMetadataCache), or null. */
    @Override
    public IDataEntityType getComplexType() {
        return baseEntityId == null ? null : EntityMetadataCache.getDataEntityType(baseEntityId);
    }

    @Override
    public String getDisplayProp() {
        return displayProp;
    }

    @Override
    public String getOrgProp() {
        return orgProp;
    }
}
