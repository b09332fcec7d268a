// Stand-in of the host framework (plain, in memory): one configured compare type of a property.
package kd.bos.entity;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.filter.CompareType;

public class CompareTypeField implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;

    private final LocaleString name;

    public CompareTypeField(String id, LocaleString name) {
        this.id = id;
        this.name = name;
    }

    public CompareType createCompareType() {
        return new CompareType(id, name);
    }
}
