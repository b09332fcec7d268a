// Stand-in of the host framework (plain, in memory): a hint on how a trace span is linked.
package kd.bos.dataentity.trace;

public enum EntityTraceHint {

    /** Link the span to the application performance monitor. */
    LINK_APM;

    public static EntityTraceHint getHintLinkAPM() {
        return LINK_APM;
    }
}
