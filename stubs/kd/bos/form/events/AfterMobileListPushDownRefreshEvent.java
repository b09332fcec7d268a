// Stand-in of the host framework (plain, in memory): a mobile list was pulled down and has refreshed.
package kd.bos.form.events;

import java.util.EventObject;

public class AfterMobileListPushDownRefreshEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public AfterMobileListPushDownRefreshEvent(Object source) {
        super(source);
    }
}
