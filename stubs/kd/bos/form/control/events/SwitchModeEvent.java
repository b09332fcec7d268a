// Stand-in of the host framework (plain, in memory): a filter panel's search switches the list's mode; carries the search.
package kd.bos.form.control.events;

import java.util.EventObject;

public class SwitchModeEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private transient SearchClickEvent searchClickEvent;

    public SwitchModeEvent(Object source) {
        super(source);
    }

    public SearchClickEvent getSearchClickEvent() {
        return searchClickEvent;
    }

    public void setSearchClickEvent(SearchClickEvent searchClickEvent) {
        this.searchClickEvent = searchClickEvent;
    }
}
