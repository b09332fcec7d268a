// Stand-in of the host framework (plain, in memory): the base data service; a base data row may be
// used by the org that created it (its "createorg" field).
package kd.bos.service;

import kd.bos.orm.query.QFilter;

public class StandInBaseDataService implements IBaseDataService {

    /**
     * The org filter's condition, moved from the org's primary key onto the row's "createorg"
     * field; null without an org filter.
     */
    @Override
    public QFilter getBaseDataFilter(long userId, String appId, String entityId, QFilter orgFilter, boolean includeSelf) {
        if (orgFilter == null) {
            return null;
        }
        return new QFilter("createorg", orgFilter.getCP(), orgFilter.getValue());
    }
}
