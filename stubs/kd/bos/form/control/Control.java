// Stand-in of the host framework (plain, in memory): a control of a form, known by its key and bound to one view.
package kd.bos.form.control;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;

public class Control {

    protected String key;

    protected IFormView view;

    /**
     * The view's client proxy, taken from the view when it is set, so what the control sends goes
     * to the same recorder as what the view sends.
     */
    protected IClientViewProxy clientViewProxy;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
        this.clientViewProxy = view == null ? null : view.getService(IClientViewProxy.class);
    }

    /**
     * The data model of the view the control is bound to.
     */
    public IDataModel getModel() {
        return view.getModel();
    }
}
