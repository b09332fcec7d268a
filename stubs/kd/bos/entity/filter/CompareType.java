// Stand-in of the host framework (plain, in memory): a compare type offered by a filter (its id is
// the compare operator, e.g. "=", "like", "in"; see FilterBuilder), equal by id.
package kd.bos.entity.filter;

import java.io.Serializable;
import java.util.Objects;

import kd.bos.dataentity.entity.LocaleString;

public class CompareType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private LocaleString name;

    public CompareType() {
    }

    public CompareType(String id, LocaleString name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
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
