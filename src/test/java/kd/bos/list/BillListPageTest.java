package kd.bos.list;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.ClientCall;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.StandInListView;
import kd.bos.orm.ORM;

class BillListPageTest {

    @Test
    @SuppressWarnings("unchecked")
    void bindSendsTheFirstPageAndPageIndexTheLast() {
        BillEntityType type = new BillEntityType("demo_page_bill");
        PKFieldProp id = new PKFieldProp();
        id.setName("id");
        type.addProperty(id);
        TextProp billno = new TextProp();
        billno.setName("billno");
        type.addProperty(billno);
        DecimalProp amount = new DecimalProp();
        amount.setName("amount");
        type.addProperty(amount);
        EntityMetadataCache.putDataEntityType(type);
        for (int i = 1; i <= 25; i++) {
            DynamicObject row = type.createInstance();
            row.set("id", (long) i);
            row.set("billno", String.format("B-%02d", i));
            row.set("amount", BigDecimal.valueOf(i * 10L));
            ORM.create().save(row);
        }

        FormConfig config = new FormConfig();
        config.setEntityTypeId("demo_page_bill");
        FormMetadataCache.putFormConfig("demo_page_bill", config);

        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        StandInListView view = new StandInListView(parameter);
        BillList list = new BillList();
        list.setKey("billlistap");
        list.setBillFormId("demo_page_bill");
        list.setPageRow(10);
        ListGridView grid = new ListGridView();
        grid.setKey("gridview");
        for (String field : new String[] {"billno", "amount"}) {
            ListColumn column = new ListColumn();
            column.setKey(field);
            column.setListFieldKey(field);
            grid.getItems().add(column);
        }
        list.getItems().add(grid);
        view.registerControl(list);

        list.bindData(null);
        Map<String, Object> data = lastData(view);
        List<List<Object>> rows = (List<List<Object>>) data.get("rows");
        assertEquals(10, rows.size());
        assertEquals("B-01", rows.get(0).get(0));
        assertEquals(25, ((Number) data.get("datacount")).intValue());
        assertEquals(3, ((Number) data.get("pagecount")).intValue());

        list.setPageIndex(3);
        rows = (List<List<Object>>) lastData(view).get("rows");
        assertEquals(5, rows.size());
        assertEquals("B-21", rows.get(0).get(0));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> lastData(StandInListView view) {
        List<ClientCall> calls = view.getClientViewProxy().getCalls("billlistap", "data");
        return (Map<String, Object>) calls.get(calls.size() - 1).args().get(0);
    }
}
