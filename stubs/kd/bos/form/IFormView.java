// Stand-in of the host framework (plain, in memory): the server side of one open page.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    String getPageId();

    FormShowParameter getFormShowParameter();

    /**
     * Keeps the show parameter, with what was changed on it, for the next requests of the page.
     */
    void cacheFormShowParameter();

    /**
     * The page's service of the given type (page cache, client proxy, user service ...), or null
     * when the page has none.
     */
    <T> T getService(Class<T> serviceClass);

    IPageCache getPageCache();

    IDataModel getModel();

    /**
     * The control with the key, searched through the children of containers; null when none.
     */
    Control getControl(String key);

    void showForm(FormShowParameter parameter);

    void showErrorNotification(String message);

    void showTipNotification(String message);

    void invokeOperation(String operationKey);
}
