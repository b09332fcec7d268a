// Stand-in of the host framework (plain, in memory): what the server sends to the client of a page.
package kd.bos.form;

import kd.bos.form.control.AbstractGrid;

public interface IClientViewProxy {

    void invokeControlMethod(String key, String methodName, Object... args);

    /**
     * As invokeControlMethod, for a call the client runs before the other actions of the response.
     */
    void preInvokeControlMethod(String key, String methodName, Object... args);

    void setEntryProperty(String key, String property, Object value);

    void addAction(String actionName, Object param);

    void setEntryFieldValue(AbstractGrid grid, String fieldKey, int rowIndex, Object value);
}
