// Stand-in of the host framework (plain, in memory): whom to tell, under which action id, when a shown form closes.
package kd.bos.form;

public class CloseCallBack {

    private String controlKey;

    private String actionId;

    public String getControlKey() {
        return controlKey;
    }

    public void setControlKey(String controlKey) {
        this.controlKey = controlKey;
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }
}
