// Stand-in of the host framework (plain, in memory): messages a filter panel sends to its client.
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class MessageProxy {

    /**
     * Sets a base data value on the client: calls methodName of the control key with one map
     * {fieldName, clientType, rowIndex, ids, values}.
     */
    public static void sendBaseDataSetValueAction(String key, String fieldName, IFormView view, int clientType,
            int rowIndex, String methodName, List<Object> ids, List<Object> values) {
        Map<String, Object> param = new LinkedHashMap<>();
        param.put("fieldName", fieldName);
        param.put("clientType", clientType);
        param.put("rowIndex", rowIndex);
        param.put("ids", ids);
        param.put("values", values);
        view.getService(IClientViewProxy.class).invokeControlMethod(key, methodName, param);
    }

    /** As above, for picked rows: their keys and names (SimpleBaseData). */
    public static void sendBaseDataSetValueAction(String key, String fieldKey, String fieldName,
            BasedataEntityType basedataEntityType, ListSelectedRowCollection rows, IFormView view, int clientType,
            int rowIndex, String methodName, MainEntityType entityType) {
        SimpleBaseData data = SimpleBaseData.loadSimpleBaseDataWithPkToName(basedataEntityType, rows, fieldKey,
            entityType, fieldName);
        sendBaseDataSetValueAction(key, fieldName, view, clientType, rowIndex, methodName, data.getIds(), data.getValues());
    }

    /** For a mobile client, which takes the same message. */
    public static void sendBaseDataSetValueActionForMob(String key, String fieldKey, String fieldName,
            BasedataEntityType basedataEntityType, ListSelectedRowCollection rows, IFormView view, int clientType,
            int rowIndex, String methodName, MainEntityType entityType) {
        sendBaseDataSetValueAction(key, fieldKey, fieldName, basedataEntityType, rows, view, clientType, rowIndex,
            methodName, entityType);
    }
}
