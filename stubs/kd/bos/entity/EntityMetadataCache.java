// Stand-in of the host framework (plain, in memory): the registry of entity types by name. A caller
// (an example program, a test) registers its types with putDataEntityType.
package kd.bos.entity;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.filter.FilterCondition;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    /** Registers (or replaces) a type under its name (case-insensitive). */
    public static void putDataEntityType(MainEntityType type) {
        TYPES.put(type.getName().toLowerCase(Locale.ROOT), type);
    }

    /** The registered type, or null when no type has this name. */
    public static MainEntityType getDataEntityType(String name) {
        return name == null ? null : TYPES.get(name.toLowerCase(Locale.ROOT));
    }

    /**
     * The type restricted to some properties. The stand-in keeps whole types in memory, so it
     * gives the registered type itself, which has every one of those properties.
     */
    public static MainEntityType getSubDataEntityType(String name, Collection<String> properties) {
        return getDataEntityType(name);
    }

    private static final Map<String, FilterCondition> BASEDATA_FIELD_FILTERS = new ConcurrentHashMap<>();

    /** Sets the filter configured on a base data field of an entity. */
    public static void putBaseDataFieldFilterMeta(String entityName, String fieldName, FilterCondition filter) {
        BASEDATA_FIELD_FILTERS.put((entityName + "." + fieldName).toLowerCase(Locale.ROOT), filter);
    }

    /** The filter configured on a base data field of an entity, or null. */
    public static FilterCondition getBaseDataFieldFilterMeta(String entityName, String fieldName) {
        return BASEDATA_FIELD_FILTERS.get((entityName + "." + fieldName).toLowerCase(Locale.ROOT));
    }
}
