// Stand-in of the host framework (plain, in memory): helpers over entity types.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.OrgProp;

public class EntityTypeUtil {

    /** True for a MainOrgProp, or an org field named as the main org of the entity holding it. */
    public static boolean isMainOrgProp(IDataEntityProperty property) {
        if (property instanceof MainOrgProp) {
            return true;
        }
        return property instanceof OrgProp && property.getParent() instanceof MainEntityType
            && property.getName().equalsIgnoreCase(((MainEntityType) property.getParent()).getMainOrg());
    }

    /**
     * The property a (dotted) field name denotes, or null. "ref.prop" goes into the type of the
     * base data field "ref"; with {@code stopAtBasedata} the base data field itself is returned.
     */
    public static IDataEntityProperty getDataEntityProperty(String fieldName, MainEntityType type, boolean stopAtBasedata) {
        if (fieldName == null || type == null) {
            return null;
        }
        IDataEntityProperty property = type.findProperty(fieldName);
        int dot = fieldName.indexOf('.');
        if (property != null || dot < 0) {
            return property;
        }
        IDataEntityProperty head = type.findProperty(fieldName.substring(0, dot));
        if (head instanceof IBasedataField) {
            IDataEntityType refType = ((IBasedataField) head).getComplexType();
            if (stopAtBasedata || !(refType instanceof MainEntityType)) {
                return head;
            }
            return getDataEntityProperty(fieldName.substring(dot + 1), (MainEntityType) refType, false);
        }
        return null;
    }

    /**
     * The primary key field of the entity and of each of its entries (at any depth), as named in
     * a list query: entity key to field, e.g. {bill=id, entryentity=entryentity.id,
     * subentryentity=entryentity.subentryentity.id}.
     */
    public static Map<String, String> getKeyFields(MainEntityType type) {
        Map<String, String> keyFields = new LinkedHashMap<>();
        addKeyFields(type, "", keyFields);
        return keyFields;
    }

    private static void addKeyFields(IDataEntityType type, String prefix, Map<String, String> keyFields) {
        if (type.getPrimaryKey() != null) {
            keyFields.put(type.getName(), prefix + type.getPrimaryKey().getName());
        }
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof ICollectionProperty) {
                addKeyFields(((ICollectionProperty) p).getItemType(), prefix + p.getName() + ".", keyFields);
            }
        }
    }

    /** The keys of the list fields, in order: the columns of a row the list sends its client. */
    public static List<String> toCachedListFields(List<ListField> listFields) {
        List<String> keys = new ArrayList<>(listFields.size());
        for (ListField listField : listFields) {
            keys.add(listField.getListFieldKey());
        }
        return keys;
    }
}
