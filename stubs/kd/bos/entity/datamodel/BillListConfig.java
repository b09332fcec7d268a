// Stand-in of the host framework (plain, in memory): options of a bill list that a form passes as
// JSON in its show parameter; a bean copied property by property.
package kd.bos.entity.datamodel;

public class BillListConfig {

    public BillListConfig() {
    }
}
