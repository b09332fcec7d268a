// Stand-in of the host framework (plain, in memory): one timed step of a trace with its tags.
package kd.bos.dataentity.trace;

import java.util.LinkedHashMap;
import java.util.Map;

public class EntityTraceSpan implements AutoCloseable {

    private final String type;

    private final String name;

    private final EntityTraceHint hint;

    private final boolean realtime;

    private final Map<String, Object> tags = new LinkedHashMap<>();

    private final long startNanos = System.nanoTime();

    private long endNanos = -1;

    EntityTraceSpan(String type, String name, EntityTraceHint hint, boolean realtime) {
        this.type = type;
        this.name = name;
        this.hint = hint;
        this.realtime = realtime;
    }

    /** True when tracing was on when the span started, so tags are worth collecting. */
    public boolean isRealtime() {
        return realtime;
    }

    /** Records a tag (only while tracing is on). */
    public void addLocaleTag(String key, Object value) {
        if (realtime) {
            tags.put(key, value);
        }
    }

    @Override
    public void close() {
        if (endNanos < 0) {
            endNanos = System.nanoTime();
        }
    }

    @Override
    public String toString() {
        return type + "/" + name + (hint == null ? "" : " " + hint) + " " + tags
            + (endNanos < 0 ? " (open)" : " " + (endNanos - startNanos) / 1000 + "us");
    }
}
