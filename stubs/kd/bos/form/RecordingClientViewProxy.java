// Stand-in of the host framework (plain, in memory): a client proxy that records every call, in order.
package kd.bos.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kd.bos.form.control.AbstractGrid;

public class RecordingClientViewProxy implements IClientViewProxy {

    private final List<ClientCall> calls = new ArrayList<>();

    @Override
    public void invokeControlMethod(String key, String methodName, Object... args) {
        remember("invokeControlMethod", key, methodName, args);
    }

    @Override
    public void preInvokeControlMethod(String key, String methodName, Object... args) {
        remember("preInvokeControlMethod", key, methodName, args);
    }

    @Override
    public void setEntryProperty(String key, String property, Object value) {
        remember("setEntryProperty", key, property, new Object[] {value});
    }

    @Override
    public void addAction(String actionName, Object param) {
        remember("addAction", null, actionName, new Object[] {param});
    }

    @Override
    public void setEntryFieldValue(AbstractGrid grid, String fieldKey, int rowIndex, Object value) {
        remember("setEntryFieldValue", grid.getKey(), fieldKey, new Object[] {rowIndex, value});
    }

    /**
     * Every call so far, oldest first.
     */
    public List<ClientCall> getCalls() {
        return Collections.unmodifiableList(calls);
    }

    /**
     * The calls to one control under one name (control method, property, field key or action),
     * oldest first; a null key matches addAction calls.
     */
    public List<ClientCall> getCalls(String key, String name) {
        List<ClientCall> found = new ArrayList<>();
        for (ClientCall call : calls) {
            if (Objects.equals(key, call.key()) && name.equals(call.name())) {
                found.add(call);
            }
        }
        return found;
    }

    public void clear() {
        calls.clear();
    }

    private void remember(String method, String key, String name, Object[] args) {
        calls.add(new ClientCall(method, key, name,
                Collections.unmodifiableList(new ArrayList<>(Arrays.asList(args == null ? new Object[] {null} : args)))));
    }
}
