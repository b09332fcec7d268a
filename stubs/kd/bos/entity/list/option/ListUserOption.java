// Stand-in of the host framework (plain, in memory): the list options of a user (e.g. "mergerow"), over the designer's defaults.
package kd.bos.entity.list.option;

import java.util.LinkedHashMap;
import java.util.Map;

public class ListUserOption {

    private final Map<String, Object> options = new LinkedHashMap<>();

    public ListUserOption() {
    }

    /**
     * A null map gives no options.
     */
    public ListUserOption(Map<String, Object> options) {
        if (options != null) {
            this.options.putAll(options);
        }
    }

    /**
     * A copy of the options.
     */
    public Map<String, Object> getOptions() {
        return new LinkedHashMap<>(options);
    }

    /**
     * Whether the rows of one bill are merged in the list. A "mergerow" custom parameter of the
     * page decides when present, else the "mergerow" option; neither gives false.
     */
    public boolean isMergeRow(Map<String, Object> customParams) {
        Object value = customParams == null ? null : customParams.get("mergerow");
        if (value == null) {
            value = options.get("mergerow");
        }
        return value != null && Boolean.parseBoolean(value.toString());
    }
}
