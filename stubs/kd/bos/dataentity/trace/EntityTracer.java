// Stand-in of the host framework (plain, in memory): starts trace spans; tracing is off.
package kd.bos.dataentity.trace;

public class EntityTracer {

    private static volatile boolean realtime;

    public static boolean isRealtime() {
        return realtime;
    }

    public static EntityTraceSpan create(String type, String name) {
        return create(type, name, null);
    }

    public static EntityTraceSpan create(String type, String name, EntityTraceHint hint) {
        return new EntityTraceSpan(type, name, hint, realtime);
    }
}
