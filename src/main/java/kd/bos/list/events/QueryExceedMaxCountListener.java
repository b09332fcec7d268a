package kd.bos.list.events;

/**
 * Asked before a list checks whether its query matches more rows than it may return; it may
 * decide that itself.
 */
public interface QueryExceedMaxCountListener {

    void queryExceedMaxCount(QueryExceedMaxCountEvent evt);
}
