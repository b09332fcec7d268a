/*
 * Reads one option of a bill's parameters (the parameter map the host keeps per entity) as a
 * boolean. Boolean values are taken as they are, other values by their text, and a missing option
 * gives the default.
 */
package kd.bos.list;

import java.util.Map;

import kd.bos.param.ParameterReader;

final class ListBillParameterLoader {

    private ListBillParameterLoader() {
    }

    static boolean option(String entityName, String key, boolean defaultValue) {
        Map<String, Object> billParameter = ParameterReader.loadBillParameterObjectFromCache(entityName);
        Object value = billParameter == null ? null : billParameter.get(key);
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return Boolean.parseBoolean(value.toString());
    }
}
