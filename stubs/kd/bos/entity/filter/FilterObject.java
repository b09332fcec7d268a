// Stand-in of the host framework (plain, in memory): the fields a filter model may filter on, by field name.
package kd.bos.entity.filter;

import java.util.LinkedHashMap;
import java.util.Map;

public class FilterObject {

    private final Map<String, FilterField> allFilterFields = new LinkedHashMap<>();

    /** The live map; filter columns put their fields in. */
    public Map<String, FilterField> getAllFilterFields() {
        return allFilterFields;
    }
}
