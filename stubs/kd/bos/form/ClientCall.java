// Stand-in of the host framework (plain, in memory): one call sent to the client, as recorded.
package kd.bos.form;

import java.util.List;

/**
 * @param method the IClientViewProxy method called (invokeControlMethod, setEntryProperty, ...)
 * @param key the control key, null for addAction
 * @param name the control method, the property, the action or the field key
 * @param args the remaining arguments, in order
 */
public record ClientCall(String method, String key, String name, List<Object> args) {
}
