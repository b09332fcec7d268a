// Stand-in of the host framework (plain, in memory): the compare types configured for a property.
package kd.bos.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CompareTypeConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<CompareTypeField> compareTypeFields = new ArrayList<>();

    /** The configured compare types in order (live list). */
    public List<CompareTypeField> getCompareTypeFields() {
        return compareTypeFields;
    }
}
