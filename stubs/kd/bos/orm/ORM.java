// Stand-in of the host framework (plain, in memory): the data store. It keeps the saved entities of
// each registered entity type (EntityMetadataCache) and answers queries with QFilter filters.
package kd.bos.orm;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.IBasedataField;
import kd.bos.orm.query.ORMException;
import kd.bos.orm.query.QFilter;
import kd.bos.utils.DbTypeConverter;

/**
 * Rows are kept per entity name in save order. Field names in queries (select, filter, order by)
 * are property keys of the entity type; an entry field is named "entry.field" or by its key
 * alone, a sub-entry field "entry.subentry.field", and a dotted name after a base data field
 * reads the referenced row ("org.name"; the reference may hold the row or only its key).
 * A query naming entry fields gives one row per entry row (a bill without entry rows gives one
 * row whose entry values are null). When only the filter names entry fields, a bill is returned
 * once if any of its entry rows matches.
 */
public class ORM {

    /**
     * Saved entities live only in this static in-memory map. It holds one table per lower-cased
     * entity name, shared by every ORM instance and kept only for the life of the JVM, whereas the
     * framework's ORM reads and writes a database.
     */
    private static final Map<String, Map<String, DynamicObject>> TABLES = new ConcurrentHashMap<>();

    private static final AtomicLong NEXT_ID = new AtomicLong(100000L);

    public static ORM create() {
        return new ORM();
    }

    /**
     * Inserts or replaces an entity by its primary key; a null key of the entity or of an entry
     * row gets a new id first. Returns the entity's primary key.
     */
    public Object save(DynamicObject entity) {
        assignIds(entity);
        TABLES.computeIfAbsent(tableKey(entity.getDataEntityType().getName()),
            k -> Collections.synchronizedMap(new LinkedHashMap<>())).put(pkKey(entity.getPkValue()), entity);
        return entity.getPkValue();
    }

    private static void assignIds(DynamicObject entity) {
        DynamicObjectType type = entity.getDataEntityType();
        ISimpleProperty pk = type.getPrimaryKey();
        if (entity.getPkValue() == null) {
            entity.set(pk == null ? "id" : pk.getName(),
                DbTypeConverter.safeConvert(pk == null ? Types.BIGINT : pk.getDbType(), NEXT_ID.incrementAndGet()));
        }
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof ICollectionProperty) {
                for (DynamicObject row : (DynamicObjectCollection) entity.get(p.getName())) {
                    assignIds(row);
                }
            }
        }
    }

    /** The saved entity with this primary key (compared as text), or null. */
    public DynamicObject load(String entityName, Object pk) {
        Map<String, DynamicObject> table = TABLES.get(tableKey(entityName));
        return table == null || pk == null ? null : table.get(pkKey(pk));
    }

    /**
     * Runs a query: selectFields is a comma list of field names, each optionally followed by
     * "as alias" (blank selects the head fields); every non-null filter must hold; orderBys is a
     * comma list of "field [asc|desc]". Each row holds the values under the names (aliases) selected.
     */
    public DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys) {
        Query query = new Query(entityName, selectFields, filters, orderBys);
        DynamicObjectType rowType = new DynamicObjectType(query.type.getName());
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType, null);
        for (Object[] values : query.run()) {
            DynamicObject row = new DynamicObject(rowType);
            for (int i = 0; i < values.length; i++) {
                row.set(query.aliases.get(i), values[i]);
            }
            rows.add(row);
        }
        return rows;
    }

    /** The rows of {@link #query} (without order) as a DataSet; algoKey only names the caller. */
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
        Query query = new Query(entityName, selectFields, filters, null);
        List<Object[]> rows = query.run();
        Map<String, Integer> index = new HashMap<>();
        for (int i = 0; i < query.aliases.size(); i++) {
            index.put(query.aliases.get(i).toLowerCase(Locale.ROOT), i);
        }
        return new DataSet() {
            private int next;

            @Override
            public boolean hasNext() {
                return next < rows.size();
            }

            @Override
            public Row next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                Object[] values = rows.get(next++);
                return field -> {
                    Integer i = index.get(field.toLowerCase(Locale.ROOT));
                    if (i == null) {
                        throw new ORMException(ORMException.ormError, "Field " + field + " is not selected in " + algoKey);
                    }
                    return values[i];
                };
            }

            @Override
            public void close() {
                next = rows.size();
            }
        };
    }

    private static String tableKey(String entityName) {
        return entityName.toLowerCase(Locale.ROOT);
    }

    private static String pkKey(Object pk) {
        return pk instanceof DynamicObject ? String.valueOf(((DynamicObject) pk).getPkValue()) : String.valueOf(pk);
    }

    /** A field name resolved against the entity type: its segments, the leading ones entries. */
    private static final class Path {
        final String[] segments;
        final int entryDepth;

        Path(String[] segments, int entryDepth) {
            this.segments = segments;
            this.entryDepth = entryDepth;
        }

        String entryPath(int depth) {
            return String.join(".", Arrays.copyOf(segments, depth));
        }
    }

    private final class Query {
        final MainEntityType type;
        final List<String> aliases = new ArrayList<>();
        final List<Path> selects = new ArrayList<>();
        final List<QFilter> filters = new ArrayList<>();
        final List<Path> orders = new ArrayList<>();
        final List<Boolean> descending = new ArrayList<>();
        final Map<String, Path> filterPaths = new HashMap<>();
        Path rowGrain;
        Path deepest;

        Query(String entityName, String selectFields, QFilter[] filterArray, String orderBys) {
            type = EntityMetadataCache.getDataEntityType(entityName);
            if (type == null) {
                throw new ORMException(ORMException.ormError, "Entity type " + entityName + " is not registered.");
            }
            List<String> fields = new ArrayList<>();
            if (selectFields == null || selectFields.isBlank()) {
                for (IDataEntityProperty p : type.getProperties()) {
                    if (!(p instanceof ICollectionProperty)) {
                        fields.add(p.getName());
                    }
                }
            } else {
                fields.addAll(Arrays.asList(selectFields.split(",")));
            }
            for (String field : fields) {
                String[] parts = field.trim().split("\\s+");
                boolean hasAlias = parts.length == 3 && parts[1].equalsIgnoreCase("as") || parts.length == 2;
                selects.add(path(parts[0]));
                aliases.add(hasAlias ? parts[parts.length - 1] : parts[0]);
            }
            if (orderBys != null && !orderBys.isBlank()) {
                for (String order : orderBys.split(",")) {
                    String[] parts = order.trim().split("\\s+");
                    orders.add(path(parts[0]));
                    descending.add(parts.length > 1 && parts[1].equalsIgnoreCase("desc"));
                }
            }
            rowGrain = deepest(selects, orders);
            if (filterArray != null) {
                for (QFilter filter : filterArray) {
                    if (filter != null) {
                        filters.add(filter);
                        for (String name : filter.getAllProperties()) {
                            filterPaths.put(name, path(name));
                        }
                    }
                }
            }
            List<Path> all = new ArrayList<>(selects);
            all.addAll(orders);
            all.addAll(filterPaths.values());
            deepest = deepest(all);
            for (Path p : all) {
                if (!p.entryPath(p.entryDepth).equals(deepest.entryPath(p.entryDepth))) {
                    throw new ORMException(ORMException.ormError, "Fields of different entries cannot be queried together: "
                        + deepest.entryPath(deepest.entryDepth) + ", " + p.entryPath(p.entryDepth));
                }
            }
        }

        @SafeVarargs
        private Path deepest(List<Path>... lists) {
            Path result = new Path(new String[0], 0);
            for (List<Path> list : lists) {
                for (Path p : list) {
                    if (p.entryDepth > result.entryDepth) {
                        result = p;
                    }
                }
            }
            return result;
        }

        private Path path(String name) {
            List<String> segments = qualify(type, Arrays.asList(name.split("\\.")));
            if (segments == null) {
                throw new ORMException(ORMException.ormError, "Field " + name + " does not exist in " + type.getName() + ".");
            }
            int depth = 0;
            IDataEntityType current = type;
            while (depth < segments.size() - 1
                && current.getProperties().get(segments.get(depth)) instanceof ICollectionProperty) {
                current = ((ICollectionProperty) current.getProperties().get(segments.get(depth))).getItemType();
                depth++;
            }
            return new Path(segments.toArray(new String[0]), depth);
        }

        /** The segments with every entry on the way spelled out, or null if there is no such field. */
        private List<String> qualify(IDataEntityType in, List<String> segments) {
            IDataEntityProperty p = in.getProperties().get(segments.get(0));
            List<String> result = new ArrayList<>();
            if (p instanceof ICollectionProperty && segments.size() > 1) {
                List<String> rest = qualify(((ICollectionProperty) p).getItemType(), segments.subList(1, segments.size()));
                if (rest == null) {
                    return null;
                }
                result.add(p.getName());
                result.addAll(rest);
                return result;
            }
            if (p != null) {
                result.add(p.getName());
                result.addAll(segments.subList(1, segments.size()));
                return result;
            }
            for (IDataEntityProperty entry : in.getProperties()) {
                if (entry instanceof ICollectionProperty) {
                    List<String> rest = qualify(((ICollectionProperty) entry).getItemType(), segments);
                    if (rest != null) {
                        result.add(entry.getName());
                        result.addAll(rest);
                        return result;
                    }
                }
            }
            return null;
        }

        List<Object[]> run() {
            List<DynamicObject> entities;
            Map<String, DynamicObject> table = TABLES.get(tableKey(type.getName()));
            if (table == null) {
                entities = new ArrayList<>();
            } else {
                synchronized (table) {
                    entities = new ArrayList<>(table.values());
                }
            }
            List<Map<String, DynamicObject>> matches = new ArrayList<>();
            Set<List<Object>> seen = new HashSet<>();
            for (DynamicObject entity : entities) {
                for (Map<String, DynamicObject> context : expand(entity)) {
                    if (filters.stream().allMatch(f -> f.test(name -> resolve(filterPaths.get(name), context)))) {
                        List<Object> key = new ArrayList<>();
                        key.add(entity);
                        for (int depth = 1; depth <= rowGrain.entryDepth; depth++) {
                            key.add(context.get(deepest.entryPath(depth)));
                        }
                        if (seen.add(key)) {
                            matches.add(context);
                        }
                    }
                }
            }
            Comparator<Map<String, DynamicObject>> order = (a, b) -> 0;
            for (int i = 0; i < orders.size(); i++) {
                Path p = orders.get(i);
                Comparator<Map<String, DynamicObject>> byField = (a, b) -> compareNullsFirst(resolve(p, a), resolve(p, b));
                order = order.thenComparing(descending.get(i) ? byField.reversed() : byField);
            }
            matches.sort(order);
            List<Object[]> rows = new ArrayList<>();
            for (Map<String, DynamicObject> context : matches) {
                Object[] values = new Object[selects.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = resolve(selects.get(i), context);
                }
                rows.add(values);
            }
            return rows;
        }

        /** One context (entry path to entry row, "" to the entity) per row of the deepest entry. */
        private List<Map<String, DynamicObject>> expand(DynamicObject entity) {
            Map<String, DynamicObject> root = new HashMap<>();
            root.put("", entity);
            List<Map<String, DynamicObject>> contexts = Collections.singletonList(root);
            for (int depth = 1; depth <= deepest.entryDepth; depth++) {
                List<Map<String, DynamicObject>> next = new ArrayList<>();
                String parentPath = deepest.entryPath(depth - 1);
                String path = deepest.entryPath(depth);
                for (Map<String, DynamicObject> context : contexts) {
                    DynamicObject parent = context.get(parentPath);
                    List<DynamicObject> rows = parent == null ? Collections.emptyList()
                        : (DynamicObjectCollection) parent.get(deepest.segments[depth - 1]);
                    for (DynamicObject row : rows.isEmpty() ? Collections.<DynamicObject>singletonList(null) : rows) {
                        Map<String, DynamicObject> child = new HashMap<>(context);
                        child.put(path, row);
                        next.add(child);
                    }
                }
                contexts = next;
            }
            return contexts;
        }

        private Object resolve(Path p, Map<String, DynamicObject> context) {
            DynamicObject current = context.get(p.entryPath(p.entryDepth));
            for (int i = p.entryDepth; current != null; i++) {
                Object value = current.get(p.segments[i]);
                if (i == p.segments.length - 1 || value == null) {
                    return value;
                }
                if (value instanceof DynamicObject) {
                    current = (DynamicObject) value;
                    continue;
                }
                IDataEntityProperty prop = current.getDataEntityType().findProperty(p.segments[i]);
                IDataEntityType refType = prop instanceof IBasedataField ? ((IBasedataField) prop).getComplexType() : null;
                if (refType == null) {
                    return null;
                }
                if (i + 1 == p.segments.length - 1 && refType.getPrimaryKey() != null
                    && refType.getPrimaryKey().getName().equalsIgnoreCase(p.segments[i + 1])) {
                    return value;
                }
                current = load(refType.getName(), value);
            }
            return null;
        }
    }

    private static int compareNullsFirst(Object a, Object b) {
        a = a instanceof DynamicObject ? ((DynamicObject) a).getPkValue() : a;
        b = b instanceof DynamicObject ? ((DynamicObject) b).getPkValue() : b;
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return QFilter.compare(a, b);
    }
}
