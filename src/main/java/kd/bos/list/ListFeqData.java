/*
 * Loads the rows a user uses often (for example in a lookup list) so the client can show them
 * apart: each entry names one row by its keys (primary key, then the entry and sub-entry keys when
 * the list shows entry rows). The rows are queried with the list's columns under the list's
 * filter, so rows the user may no longer see are left out, and sent in the list's order.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IClientViewProxy;

class ListFeqData {

    private final BillList billList;

    ListFeqData(BillList billList) {
        this.billList = billList;
    }

    void getFeqData(List<List<?>> myFrequent) {
        ListSelectedRowCollection frequentRows = new ListSelectedRowCollection();
        if (myFrequent != null) {
            for (List<?> keys : myFrequent) {
                if (keys == null || keys.isEmpty() || keys.get(0) == null) {
                    continue;
                }
                ListSelectedRow row = BillListSelection.rowOfKeys(keys);
                row.setRowKey(frequentRows.size());
                frequentRows.add(row);
            }
        }
        Map<String, Object> feqData = new LinkedHashMap<>();
        feqData.put("rows", new ArrayList<>());
        if (!frequentRows.isEmpty()) {
            BillList.QueryParam queryParam = new BillList.QueryParam();
            billList.getQueryResult(new ArrayList<>(), frequentRows, false, billList.generalFilterParameter(), true, false, queryParam);
            Map<String, Object> data = queryParam.getListModelData().getValue();
            if (data != null) {
                feqData.put("dataIndex", data.get("dataIndex"));
                feqData.put("rows", data.get("rows") != null ? data.get("rows") : new ArrayList<>());
            }
        }
        IClientViewProxy clientViewProxy = billList.getView().getService(IClientViewProxy.class);
        clientViewProxy.invokeControlMethod(billList.getKey(), "setFeqData", feqData);
    }
}
