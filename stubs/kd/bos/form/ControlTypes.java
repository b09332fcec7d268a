// Stand-in of the host framework (plain, in memory): JSON of control objects that carries their type.
package kd.bos.form;

import java.io.IOException;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.node.ObjectNode;

import kd.bos.form.control.Control;
import kd.bos.orm.query.QFilter;

public class ControlTypes {

    /**
     * Name of the property that holds the class name; it is written first.
     */
    private static final String TYPE = "_Type_";

    /**
     * Reads and writes fields, sorted by name, so equal objects give equal text. A QFilter is
     * written as its serialized string.
     */
    private static final ObjectMapper MAPPER = JsonMapper.builder()
            .visibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .visibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .configure(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY, true)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .addModule(new SimpleModule()
                    .addSerializer(QFilter.class, new JsonSerializer<QFilter>() {
                        @Override
                        public void serialize(QFilter filter, JsonGenerator gen, SerializerProvider provider) throws IOException {
                            gen.writeString(filter.toSerializedString());
                        }
                    })
                    .addDeserializer(QFilter.class, new JsonDeserializer<QFilter>() {
                        @Override
                        public QFilter deserialize(JsonParser parser, DeserializationContext ctxt) throws IOException {
                            return QFilter.fromSerializedString(parser.getValueAsString());
                        }
                    })
                    .addDeserializer(Control.class, new JsonDeserializer<Control>() {
                        /** A child control (e.g. an item of a list's metadata) is read as the type it names. */
                        @Override
                        public Control deserialize(JsonParser parser, DeserializationContext ctxt) throws IOException {
                            return (Control) fromJsonStringToObj(parser.readValueAsTree().toString());
                        }
                    }))
            .build();

    public static String toJsonString(Object value) {
        ObjectNode node = MAPPER.createObjectNode();
        node.put(TYPE, value.getClass().getName());
        node.setAll((ObjectNode) MAPPER.valueToTree(value));
        try {
            return MAPPER.writeValueAsString(node);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Object fromJsonString(String json) {
        return fromJsonStringToObj(json);
    }

    public static Object fromJsonStringToObj(String json) {
        try {
            ObjectNode node = (ObjectNode) MAPPER.readTree(json);
            Class<?> type = Class.forName(node.remove(TYPE).asText());
            return MAPPER.treeToValue(node, type);
        } catch (JsonProcessingException | ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
