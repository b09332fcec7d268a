// Stand-in of the host framework (plain, in memory): the primary key field of an entity type
// (a long id unless another db type is set).
package kd.bos.entity.property;

import java.sql.Types;

public class PKFieldProp extends FieldProp {

    private static final long serialVersionUID = 1L;

    public PKFieldProp() {
        setDbType(Types.BIGINT);
    }

    @Override
    public boolean isPrimaryKey() {
        return true;
    }
}
