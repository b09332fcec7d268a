// Stand-in of the host framework (plain, in memory): a message box closed; tells the control that showed it, under its callback id.
package kd.bos.form.events;

import java.util.EventObject;

public class MessageBoxClosedEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String callBackId;

    public MessageBoxClosedEvent(Object source, String callBackId) {
        super(source);
        this.callBackId = callBackId;
    }

    public String getCallBackId() {
        return callBackId;
    }
}
