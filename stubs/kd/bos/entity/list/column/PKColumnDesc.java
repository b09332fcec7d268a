// Stand-in of the host framework (plain, in memory): a primary-key column of a list query (the
// bill's key, or the key of an entry when entry fields are listed).
package kd.bos.entity.list.column;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class PKColumnDesc {

    private final String fieldName;

    private final IDataEntityProperty srcFieldProp;

    /**
     * @param fieldName    the column's property path, e.g. "id" or "entryentity.id"
     * @param srcFieldProp the primary-key property; its parent is the bill or entry type
     */
    public PKColumnDesc(String fieldName, IDataEntityProperty srcFieldProp) {
        this.fieldName = fieldName;
        this.srcFieldProp = srcFieldProp;
    }

    public String getFieldName() {
        return fieldName;
    }

    public IDataEntityProperty getSrcFieldProp() {
        return srcFieldProp;
    }
}
