// Stand-in of the host framework (plain, in memory): the base data service.
package kd.bos.service;

import kd.bos.orm.query.QFilter;

public interface IBaseDataService {

    /**
     * The filter of the rows of a base data entity the orgs selected by orgFilter may use, or null
     * when there is none.
     */
    QFilter getBaseDataFilter(long userId, String appId, String entityId, QFilter orgFilter, boolean includeSelf);
}
