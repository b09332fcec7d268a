package kd.bos.list.events;

/**
 * Asked before a list counts the rows that match its query; it may supply the count itself.
 */
public interface QueryRealCountListener {

    void queryRealCount(QueryRealCountEvent evt);
}
