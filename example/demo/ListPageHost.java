/*
 * The host's part for one list page, and no more: reads a page definition (JSON), registers its
 * entities in the stand-in metadata cache, saves its rows to the stand-in store and creates the
 * list view. For each client request it creates the BillList "billlistap" with a ListGridView of
 * its columns afresh, puts it on the page, hands the request ("billlistap setPageIndex [2]") to the
 * public method of the control, or closes a form the page showed ("close formId [returnData]"), and
 * answers with what the client was sent, as JSON. What lasts between requests lasts in the page.
 */
package demo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.cfg.JsonNodeFeature;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.list.SummaryType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.ClientCall;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.StandInListView;
import kd.bos.form.control.Control;
import kd.bos.list.BillList;
import kd.bos.list.DecimalListColumn;
import kd.bos.list.ListColumn;
import kd.bos.list.ListGridView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.SummaryFieldId;
import kd.bos.list.SummaryFieldIds;
import kd.bos.orm.ORM;
import kd.bos.utils.DbTypeConverter;

public class ListPageHost {

    private static final ObjectMapper JSON = new ObjectMapper()
        .enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS)
        .configure(JsonNodeFeature.STRIP_TRAILING_BIGDECIMAL_ZEROES, false)
        .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);

    private final JsonNode page;

    private final BillEntityType type;

    private final StandInListView view;

    private ListPageHost(JsonNode page, BillEntityType type, StandInListView view) {
        this.page = page;
        this.type = type;
        this.view = view;
    }

    /** Registers the page's entities, saves their rows and creates the page, with its list, as the host would. */
    public static ListPageHost load(Path definition) throws IOException {
        JsonNode page = JSON.readTree(definition.toFile());
        JsonNode basedata = page.get("basedata");
        if (basedata != null) {
            BasedataEntityType baseType = entityType(new BasedataEntityType(basedata.get("name").asText()), basedata);
            EntityMetadataCache.putDataEntityType(baseType);
            save(baseType, basedata.get("rows"));
            register(baseType.getName(), page.path("pageRows").asInt(20), basedata.get("fields"));
        }
        JsonNode entity = page.get("entity");
        String formId = entity.get("name").asText();
        BillEntityType type = entityType(new BillEntityType(formId), entity);
        EntityMetadataCache.putDataEntityType(type);
        save(type, page.get("rows"));
        FormConfig config = new FormConfig();
        config.setEntityTypeId(formId);
        config.setCaption(new LocaleString(entity.path("caption").asText(formId)));
        FormMetadataCache.putFormConfig(formId, config);

        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        ListPageHost host = new ListPageHost(page, type, new StandInListView(parameter));
        host.newList();
        return host;
    }

    /** Creates the BillList of the definition and puts it on the page, as the host does for each client request. */
    private void newList() {
        BillList list = new BillList();
        list.setKey("billlistap");
        list.setBillFormId(type.getName());
        list.setEntityId(type.getName());
        list.setPageRow(page.path("pageRows").asInt(20));
        ListGridView grid = new ListGridView();
        grid.setKey("gridview");
        grid.setDetailEntry(page.path("detailEntry").asBoolean());
        List<String> summaryFields = new ArrayList<>();
        page.path("summaryFields").forEach(f -> summaryFields.add(f.asText()));
        for (JsonNode key : page.get("listColumns")) {
            ListColumn column;
            if (type.findProperty(key.asText()) instanceof DecimalProp) {
                DecimalListColumn decimalColumn = new DecimalListColumn();
                decimalColumn.setSummary(summaryFields.contains(key.asText()) ? SummaryType.SUM.getValue() : SummaryType.NOT.getValue());
                column = decimalColumn;
            } else {
                column = new ListColumn();
            }
            column.setKey(key.asText());
            column.setListFieldKey(key.asText());
            grid.getItems().add(column);
        }
        list.getItems().add(grid);
        SummaryFieldIds summaryFieldIds = new SummaryFieldIds();
        for (String field : summaryFields) {
            SummaryFieldId summaryFieldId = new SummaryFieldId();
            summaryFieldId.setFieldName(field);
            summaryFieldIds.getSummaryFieldIds().add(summaryFieldId);
        }
        list.setSummaryFieldIds(summaryFieldIds);
        view.registerControl(list);
    }

    /** The form config and list metadata of the base data's own list (a grid of its fields), which a list switched to it reads. */
    private static void register(String formId, int pageRows, JsonNode fields) {
        FormConfig config = new FormConfig();
        config.setEntityTypeId(formId);
        FormMetadataCache.putFormConfig(formId, config);
        ObjectNode grid = JSON.createObjectNode().put("_Type_", ListGridView.class.getName()).put("key", "gridview");
        ArrayNode columns = grid.putArray("items");
        fields.forEach(f -> columns.addObject().put("_Type_", ListColumn.class.getName())
            .put("key", f.get("key").asText()).put("listFieldKey", f.get("key").asText()));
        ObjectNode baseList = JSON.createObjectNode().put("_Type_", BillList.class.getName()).put("pageRow", pageRows);
        baseList.putArray("items").add(grid);
        FormMetadataCache.putListMeta(formId, Map.of(BillList.class.getSimpleName(), baseList.toString()));
    }

    /** The type with its primary key, its fields and, when defined, its entry. */
    private static <T extends EntityType> T entityType(T type, JsonNode definition) {
        PKFieldProp pk = new PKFieldProp();
        pk.setName(definition.path("pk").asText("id"));
        type.addProperty(pk);
        for (JsonNode field : definition.get("fields")) {
            FieldProp prop = switch (field.get("kind").asText()) {
                case "text" -> new TextProp();
                case "integer" -> new IntegerProp();
                case "decimal" -> new DecimalProp();
                case "date" -> new DateProp();
                case "combo" -> new ComboProp();
                case "basedata" -> {
                    BasedataProp basedataProp = new BasedataProp();
                    basedataProp.setBaseEntityId(field.get("baseEntity").asText());
                    yield basedataProp;
                }
                default -> throw new IllegalArgumentException("Unknown field kind: " + field);
            };
            prop.setName(field.get("key").asText());
            prop.setDisplayName(new LocaleString(field.path("caption").asText(prop.getName())));
            type.addProperty(prop);
        }
        JsonNode entry = definition.get("entry");
        if (entry != null) {
            type.addProperty(new EntryProp(entityType(new EntryType(entry.get("name").asText()), entry)));
        }
        return type;
    }

    private static void save(DynamicObjectType type, JsonNode rows) {
        for (JsonNode row : rows) {
            DynamicObject entity = type.createInstance();
            fill(entity, row);
            ORM.create().save(entity);
        }
    }

    /** Sets each property's value from the row, converted to the property's type; entry rows are added. */
    private static void fill(DynamicObject entity, JsonNode row) {
        for (IDataEntityProperty p : entity.getDataEntityType().getProperties()) {
            JsonNode value = row.get(p.getName());
            if (value == null) {
                continue;
            }
            if (p instanceof ICollectionProperty) {
                for (JsonNode entryRow : value) {
                    fill(entity.getDynamicObjectCollection(p.getName()).addNew(), entryRow);
                }
            } else {
                entity.set(p.getName(), value.isNull() ? null : DbTypeConverter.safeConvert(
                    ((ISimpleProperty) p).getDbType(), value.isNumber() ? value.numberValue() : value.asText()));
            }
        }
    }

    public StandInListView getView() {
        return view;
    }

    /** The list on the page: the one of the last request. */
    public BillList getList() {
        return (BillList) view.getControl("billlistap");
    }

    /**
     * One client request to a fresh list: "controlKey methodName [json args]" calls the control's
     * public method of that name and arity whose parameters the arguments convert to; "close formId
     * [json returnData]" closes the last form of that id the page showed. Returns, as JSON, what the
     * client was sent during the call (and the return value, or the failure).
     */
    public String request(String line) {
        String[] parts = line.trim().split("\\s+", 3);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("request", line.trim());
        view.getClientViewProxy().clear();
        int errors = view.getErrorNotifications().size();
        int tips = view.getTipNotifications().size();
        int forms = view.getShownForms().size();
        try {
            newList();
            Control control = view.getControl(parts[0]);
            if ("close".equals(parts[0]) && parts.length > 1) {
                close(parts[1], JSON.readTree(parts.length > 2 ? parts[2] : "null"));
            } else if (control == null || parts.length < 2) {
                throw new IllegalArgumentException("Expected: controlKey methodName [json args], with a control on the page");
            } else {
                JsonNode args = JSON.readTree(parts.length > 2 ? parts[2] : "[]");
                Object result = call(control, parts[1], args);
                if (result != Void.TYPE) {
                    answer.put("return", toJson(result));
                }
            }
        } catch (InvocationTargetException e) {
            answer.put("failed", describe(e.getCause()));
        } catch (Exception e) {
            answer.put("failed", describe(e));
        }
        List<Object> sent = new ArrayList<>();
        for (ClientCall call : view.getClientViewProxy().getCalls()) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put(call.method(), call.key() == null ? call.name() : call.key() + "." + call.name());
            item.put("args", call.args().stream().map(ListPageHost::toJson).toList());
            sent.add(item);
        }
        answer.put("sent", sent);
        putNew(answer, "errorNotifications", view.getErrorNotifications(), errors);
        putNew(answer, "tipNotifications", view.getTipNotifications(), tips);
        List<Object> shown = new ArrayList<>();
        for (FormShowParameter form : view.getShownForms().subList(forms, view.getShownForms().size())) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("formId", String.valueOf(form.getFormId()));
            item.put("type", form.getClass().getSimpleName());
            item.put("customParams", toJson(form.getCustomParams()));
            shown.add(item);
        }
        if (!shown.isEmpty()) {
            answer.put("shownForms", shown);
        }
        return pretty(JSON.valueToTree(answer), "");
    }

    /** The closed form's opener gets its close callback with the data, as plain maps, lists and values. */
    private void close(String formId, JsonNode returnData) {
        List<FormShowParameter> shown = view.getShownForms();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (formId.equals(shown.get(i).getFormId())) {
                view.closeShownForm(shown.get(i), JSON.convertValue(returnData, Object.class));
                return;
            }
        }
        throw new IllegalArgumentException("No form " + formId + " shown by the page");
    }

    /** Invokes the first method of the name and arity that takes the arguments; Void.TYPE for a void one. */
    private static Object call(Object target, String name, JsonNode args) throws ReflectiveOperationException {
        for (Method method : target.getClass().getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.size()) {
                continue;
            }
            Parameter[] parameters = method.getParameters();
            Object[] values = new Object[parameters.length];
            try {
                for (int i = 0; i < parameters.length; i++) {
                    values[i] = JSON.convertValue(args.get(i),
                        JSON.getTypeFactory().constructType(parameters[i].getParameterizedType()));
                }
            } catch (IllegalArgumentException e) {
                continue;
            }
            Object result = method.invoke(target, values);
            return method.getReturnType() == void.class ? Void.TYPE : result;
        }
        throw new NoSuchMethodException(target.getClass().getSimpleName() + "." + name + " taking " + args);
    }

    private static void putNew(Map<String, Object> answer, String name, List<String> all, int before) {
        if (all.size() > before) {
            answer.put(name, all.subList(before, all.size()));
        }
    }

    private static String describe(Throwable e) {
        StackTraceElement[] trace = e.getStackTrace();
        return e + (trace.length > 0 ? " at " + trace[0] : "");
    }

    /** The value as JSON, or as its text when it does not convert. */
    private static JsonNode toJson(Object value) {
        try {
            return JSON.valueToTree(value);
        } catch (IllegalArgumentException e) {
            return TextNode.valueOf(String.valueOf(value));
        }
    }

    /** Objects and arrays of containers one item a line; arrays of plain values on one line. */
    private static String pretty(JsonNode node, String indent) {
        boolean nested = false;
        for (JsonNode item : node) {
            nested |= item.isContainerNode();
        }
        if (node.isEmpty() || node.isArray() && !nested) {
            return node.toString();
        }
        String inner = indent + "  ";
        StringJoiner items = node.isObject() ? new StringJoiner(",\n" + inner, "{\n" + inner, "\n" + indent + "}")
            : new StringJoiner(",\n" + inner, "[\n" + inner, "\n" + indent + "]");
        if (node.isObject()) {
            for (Iterator<Map.Entry<String, JsonNode>> fields = node.fields(); fields.hasNext();) {
                Map.Entry<String, JsonNode> field = fields.next();
                items.add(TextNode.valueOf(field.getKey()) + ": " + pretty(field.getValue(), inner));
            }
        } else {
            node.forEach(item -> items.add(pretty(item, inner)));
        }
        return items.toString();
    }

    /** Loads the page given as the first argument, then answers each request line read from standard input. */
    public static void main(String[] args) throws IOException {
        ListPageHost host = load(Path.of(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null;) {
            if (!line.isBlank() && !line.startsWith("#")) {
                System.out.println(host.request(line));
            }
        }
    }
}
