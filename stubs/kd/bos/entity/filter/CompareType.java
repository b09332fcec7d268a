// Stand-in of the host framework (plain, in memory): a compare type offered by a filter (its id is
// the compare operator, e.g. "=", "like", "in"; see FilterBuilder), equal by id.
package kd.bos.entity.filter;

import java.io.Serializable;
import java.util.Objects;

public class CompareType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    public CompareType() {
    }

    public CompareType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompareType && Objects.equals(id, ((CompareType) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
