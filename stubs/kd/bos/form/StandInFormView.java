// Stand-in of the host framework (plain, in memory): the view of one page: its page id, show parameter, services (page cache,
// recording client proxy, user service), model, controls and grid states; it records what it shows, so callers can read it.
package kd.bos.form;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.container.Container;
import kd.bos.form.control.AbstractGrid.GridState;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.service.IUserService;
import kd.bos.service.ServiceFactory;

public class StandInFormView implements IFormView {

    private final FormShowParameter formShowParameter;

    private final Map<Class<?>, Object> services = new LinkedHashMap<>();

    private final IDataModel model;

    private final Map<String, Control> controls = new LinkedHashMap<>();

    private final Map<String, GridState> gridStates = new LinkedHashMap<>();

    private final List<String> errorNotifications = new ArrayList<>();

    private final List<String> tipNotifications = new ArrayList<>();

    private final List<FormShowParameter> shownForms = new ArrayList<>();

    private final List<String> invokedOperations = new ArrayList<>();

    private int showParameterCacheCount;

    /**
     * A page for the parameter, under the parameter's page id, with a map-backed page cache, a
     * recording client proxy and the host's user service (one store of user settings for all pages).
     */
    public StandInFormView(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
        IUserService userService = ServiceFactory.getService(IUserService.class);
        services.put(IPageCache.class, new PageCache(formShowParameter.getPageId()));
        services.put(IClientViewProxy.class, new RecordingClientViewProxy());
        services.put(IUserService.class, userService);
        this.model = new StandInDataModel(userService);
    }

    @Override
    public <T> T getService(Class<T> serviceClass) {
        return serviceClass.cast(services.get(serviceClass));
    }

    /**
     * The recording client proxy of the page (what getService(IClientViewProxy.class) returns).
     */
    public RecordingClientViewProxy getClientViewProxy() {
        return (RecordingClientViewProxy) services.get(IClientViewProxy.class);
    }

    @Override
    public String getPageId() {
        return formShowParameter.getPageId();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public void cacheFormShowParameter() {
        showParameterCacheCount++;
    }

    @Override
    public IPageCache getPageCache() {
        return getService(IPageCache.class);
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    /**
     * Puts the control on the page under its key and binds it to this view; its key must be set
     * first.
     */
    public void registerControl(Control control) {
        controls.put(control.getKey(), control);
        control.setView(this);
    }

    @Override
    public Control getControl(String key) {
        Control control = controls.get(key);
        if (control != null) {
            return control;
        }
        for (Control registered : controls.values()) {
            Control found = find(registered, key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Control find(Control control, String key) {
        if (key.equals(control.getKey())) {
            return control;
        }
        if (control instanceof Container) {
            for (Control item : ((Container) control).getItems()) {
                Control found = find(item, key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The state of the page's grid under the entry key, created on first use; it lasts as long as
     * the page, whichever control asks for it.
     */
    public GridState getGridState(String entryKey) {
        return gridStates.computeIfAbsent(entryKey, key -> new GridState());
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    /**
     * The forms shown so far, oldest first.
     */
    public List<FormShowParameter> getShownForms() {
        return Collections.unmodifiableList(shownForms);
    }

    /**
     * Closes a form this page showed: the control named by its close callback, when it is an
     * ICloseCallBack on this page, gets the callback's action id and the returned data.
     */
    public void closeShownForm(FormShowParameter shown, Object returnData) {
        CloseCallBack callBack = shown.getCloseCallBack();
        if (callBack == null) {
            return;
        }
        Control control = getControl(callBack.getControlKey());
        if (control instanceof ICloseCallBack) {
            ((ICloseCallBack) control).closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returnData));
        }
    }

    @Override
    public void showErrorNotification(String message) {
        errorNotifications.add(message);
    }

    public List<String> getErrorNotifications() {
        return Collections.unmodifiableList(errorNotifications);
    }

    @Override
    public void showTipNotification(String message) {
        tipNotifications.add(message);
    }

    public List<String> getTipNotifications() {
        return Collections.unmodifiableList(tipNotifications);
    }

    @Override
    public void invokeOperation(String operationKey) {
        invokedOperations.add(operationKey);
    }

    /**
     * The operation keys invoked so far, oldest first.
     */
    public List<String> getInvokedOperations() {
        return Collections.unmodifiableList(invokedOperations);
    }
}
