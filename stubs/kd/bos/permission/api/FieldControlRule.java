// Stand-in of the host framework (plain, in memory): a field-control rule, the fields a user may not read.
package kd.bos.permission.api;

import java.util.HashSet;
import java.util.Set;

public class FieldControlRule {

    private Set<String> canNotReadFields = new HashSet<>();

    public Set<String> getCanNotReadFields() {
        return canNotReadFields;
    }

    public void setCanNotReadFields(Set<String> canNotReadFields) {
        this.canNotReadFields = canNotReadFields;
    }
}
