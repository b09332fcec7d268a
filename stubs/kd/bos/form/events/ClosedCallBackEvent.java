// Stand-in of the host framework (plain, in memory): a shown form closed; tells the control that opened it, under its action id.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.IFormView;

public class ClosedCallBackEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String actionId;

    private final Object returnData;

    /**
     * @param view the view of the page that opened the closed form
     */
    public ClosedCallBackEvent(IFormView view, String actionId, Object returnData) {
        super(view);
        this.actionId = actionId;
        this.returnData = returnData;
    }

    public String getActionId() {
        return actionId;
    }

    /**
     * What the closed form returned, null when it returned nothing.
     */
    public Object getReturnData() {
        return returnData;
    }

    public IFormView getView() {
        return (IFormView) getSource();
    }
}
