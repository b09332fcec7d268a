// Stand-in of the host framework (plain, in memory): a property holding one plain value.
package kd.bos.dataentity.metadata;

public interface ISimpleProperty extends IDataEntityProperty {

    /** The column type, a java.sql.Types constant. */
    int getDbType();

    boolean isPrimaryKey();
}
