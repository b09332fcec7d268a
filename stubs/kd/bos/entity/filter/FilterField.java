// Stand-in of the host framework (plain, in memory): a field a filter or sort refers to, resolved
// against an entity type: "billno", an entry field "qty" (or "entryentity.qty"), or a property of
// referenced base data "org.name".
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.IBasedataField;

public class FilterField {

    private final String fieldName;

    private final String fullFieldName;

    private final IDataEntityProperty srcFieldProp;

    private final IDataEntityProperty fieldProp;

    private final IDataEntityProperty latestParent;

    private FilterField(String fieldName, String fullFieldName, IDataEntityProperty srcFieldProp,
        IDataEntityProperty fieldProp, IDataEntityProperty latestParent) {
        this.fieldName = fieldName;
        this.fullFieldName = fullFieldName;
        this.srcFieldProp = srcFieldProp;
        this.fieldProp = fieldProp;
        this.latestParent = latestParent;
    }

    /**
     * Resolves a field name against the entity type, or gives null when the type has no such
     * field. The first segment is a field of the head or of any entry (an entry may also be named
     * in front, "entryentity.qty"); each further segment is a field of the base data the
     * previous segment refers to.
     */
    public static FilterField create(MainEntityType entityType, String fieldName) {
        if (entityType == null || fieldName == null || fieldName.isEmpty()) {
            return null;
        }
        List<String> entryPath = new ArrayList<>();
        String[] segments = fieldName.split("\\.");
        int i = 0;
        IDataEntityType type = entityType;
        while (i < segments.length - 1 && type.getProperties().get(segments[i]) instanceof ICollectionProperty) {
            IDataEntityProperty entry = type.getProperties().get(segments[i]);
            entryPath.add(entry.getName());
            type = ((ICollectionProperty) entry).getItemType();
            i++;
        }
        IDataEntityProperty src = type.getProperties().get(segments[i]);
        if (src == null && entryPath.isEmpty()) {
            src = entityType.findProperty(segments[i]);
            if (src != null) {
                addEntryPath(entityType, src.getParent(), entryPath);
            }
        }
        if (src == null || src instanceof ICollectionProperty) {
            return null;
        }
        List<String> full = new ArrayList<>(entryPath);
        full.add(src.getName());
        IDataEntityProperty prop = src;
        IDataEntityProperty latestParent = src;
        for (i++; i < segments.length; i++) {
            IDataEntityType refType = prop instanceof IBasedataField ? ((IBasedataField) prop).getComplexType() : null;
            IDataEntityProperty next = refType == null ? null : refType.getProperties().get(segments[i]);
            if (next == null) {
                return null;
            }
            if (prop instanceof IBasedataField) {
                latestParent = prop;
            }
            prop = next;
            full.add(next.getName());
        }
        return new FilterField(fieldName, String.join(".", full), src, prop, latestParent);
    }

    private static void addEntryPath(IDataEntityType head, IDataEntityType entry, List<String> path) {
        if (entry != null && entry != head) {
            addEntryPath(head, entry.getParent(), path);
            path.add(entry.getName());
        }
    }

    /** The name the field was created with. */
    public String getFieldName() {
        return fieldName;
    }

    /** The name with its entries spelled out, as the data store queries it ("entryentity.qty"). */
    public String getFullFieldName() {
        return fullFieldName;
    }

    /** The property of the entity (head or entry) the name starts with. */
    public IDataEntityProperty getSrcFieldProp() {
        return srcFieldProp;
    }

    /** The property the whole name ends at (for "org.name" the name property of the org type). */
    public IDataEntityProperty getFieldProp() {
        return fieldProp;
    }

    /**
     * The last base data field on the way to the field ("org" for "org.name"); for a name
     * without a reference, the field itself.
     */
    public IDataEntityProperty getLatestParent() {
        return latestParent;
    }
}
