package kd.bos.list.events;

/**
 * Asked before a list counts its bills; it may supply the count itself.
 */
public interface QueryBillDataCountListener {

    void queryBillDataCount(QueryBillDataCountEvent evt);
}
