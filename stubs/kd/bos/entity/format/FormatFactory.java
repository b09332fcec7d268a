// Stand-in of the host framework (plain, in memory): one format object per user.
package kd.bos.entity.format;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FormatFactory {

    private static final Map<Long, FormatObject> FORMATS = new ConcurrentHashMap<>();

    public static FormatObject getFormat(long userId) {
        return FORMATS.computeIfAbsent(userId, FormatObject::new);
    }
}
