package kd.bos.list.events;

/**
 * Told before a list computes its footer totals.
 */
public interface QuerySumDataListener {

    void querySumData(QuerySumDataEvent evt);
}
