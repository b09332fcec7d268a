// Stand-in of the host framework (plain, in memory): one configured compare type of a property.
package kd.bos.entity;

import java.io.Serializable;

import kd.bos.entity.filter.CompareType;

public class CompareTypeField implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;

    public CompareTypeField(String id) {
        this.id = id;
    }

    public CompareType createCompareType() {
        return new CompareType(id);
    }
}
