// Stand-in of the host framework (plain, in memory): a view of a list was chosen.
package kd.bos.form.control.events;

import java.util.EventObject;

public class ActiveViewEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String viewKey;

    public ActiveViewEvent(Object source, String viewKey) {
        super(source);
        this.viewKey = viewKey;
    }

    public String getViewKey() {
        return viewKey;
    }
}
