/*
 * List limits kept in a bill's parameters. "maxreturndata" caps how many rows one list query
 * returns; a missing, non-numeric or non-positive value gives the default of 10000 rows.
 */
package kd.bos.list.query;

import java.util.Map;

import kd.bos.param.ParameterReader;

public final class ListBillParameter {

    static final int DEFAULT_MAX_RETURN_DATA = 10000;

    private ListBillParameter() {
    }

    public static int getListMaxReturnData(String entityName) {
        Map<String, Object> billParameter = ParameterReader.loadBillParameterObjectFromCache(entityName);
        Object value = billParameter == null ? null : billParameter.get("maxreturndata");
        if (value == null) {
            return DEFAULT_MAX_RETURN_DATA;
        }
        try {
            int maxReturnData = value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
            return maxReturnData > 0 ? maxReturnData : DEFAULT_MAX_RETURN_DATA;
        } catch (NumberFormatException e) {
            return DEFAULT_MAX_RETURN_DATA;
        }
    }
}
