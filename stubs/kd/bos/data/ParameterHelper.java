// Stand-in of the host framework (plain, in memory): system and user parameters, kept in memory as set.
package kd.bos.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.list.option.ListUserOption;

public class ParameterHelper {

    private static final Map<String, Map<String, Object>> LIST_OPTIONS = new ConcurrentHashMap<>();

    private static volatile boolean needOpenYzjClient;

    private ParameterHelper() {
    }

    /**
     * The system parameter telling whether list rows open the chat client.
     */
    public static boolean isNeedOpenYzjClient() {
        return needOpenYzjClient;
    }

    /**
     * The list options in force for a user: the defaults, overlaid by the user's own options for
     * the entity, overlaid by the fixed options when given.
     *
     * @param defaults the designer's options, may be null
     * @param fixedOptions options that win over all others, may be null
     */
    public static Map<String, Object> getListOptions(long userId, String entityId, ListUserOption defaults,
            Map<String, Object> fixedOptions) {
        Map<String, Object> options = new LinkedHashMap<>();
        if (defaults != null) {
            options.putAll(defaults.getOptions());
        }
        Map<String, Object> userOptions = LIST_OPTIONS.get(userId + "." + entityId);
        if (userOptions != null) {
            options.putAll(userOptions);
        }
        if (fixedOptions != null) {
            options.putAll(fixedOptions);
        }
        return options;
    }
}
