// Stand-in of the host framework (plain, in memory): the base of the field properties of an entity
// (one plain value per entity).
package kd.bos.entity.property;

import java.sql.Types;

import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.CompareTypeConfig;

public class FieldProp extends DynamicProperty implements ISimpleProperty, ICompareTypeConfig {

    private static final long serialVersionUID = 1L;

    private int dbType = Types.VARCHAR;

    private boolean dbIgnore;

    private String filterControlType;

    private CompareTypeConfig compareTypeConfig;

    @Override
    public int getDbType() {
        return dbType;
    }

    public void setDbType(int dbType) {
        this.dbType = dbType;
    }

    @Override
    public boolean isPrimaryKey() {
        return false;
    }

    public void setDbIgnore(boolean dbIgnore) {
        this.dbIgnore = dbIgnore;
    }

    /** The kind of filter control the property is shown with ("text", "date", ...). */
    public String getFilterControlType() {
        return filterControlType;
    }

    public void setFilterControlType(String filterControlType) {
        this.filterControlType = filterControlType;
    }

    @Override
    public CompareTypeConfig getCompareTypeConfig() {
        return compareTypeConfig;
    }
}
