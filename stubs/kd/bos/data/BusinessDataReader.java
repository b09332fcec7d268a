// Stand-in of the host framework (plain, in memory): reads saved entities from the data store.
package kd.bos.data;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.ORM;

public class BusinessDataReader {

    /** The saved entities of the type with these primary keys, by key, in key order; missing keys are left out. */
    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, DynamicObjectType type) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        ORM orm = ORM.create();
        for (Object pk : pks) {
            DynamicObject entity = orm.load(type.getName(), pk);
            if (entity != null) {
                result.put(pk, entity);
            }
        }
        return result;
    }
}
