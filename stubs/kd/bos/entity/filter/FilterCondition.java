// Stand-in of the host framework (plain, in memory): a configured filter, a list of filter rows
// (turned into a QFilter by FilterBuilder).
package kd.bos.entity.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FilterCondition implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<SimpleFilterRow> filterRow = new ArrayList<>();

    public List<SimpleFilterRow> getFilterRow() {
        return filterRow;
    }

    private boolean forList;

    /** Whether the filter also applies when the field's base data is picked in a list's filter. */
    public boolean isForList() {
        return forList;
    }

    public void setForList(boolean forList) {
        this.forList = forList;
    }
}
