// Stand-in of the host framework (plain, in memory): the base data service; a base data row may be
// used by the org that created it (its "createorg" field), an org by itself.
package kd.bos.service;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class StandInBaseDataService implements IBaseDataService {

    /**
     * The org filter's condition, moved from the org's primary key onto the row's "createorg"
     * field; the org filter itself for an entity without that field (the org entity); null
     * without an org filter.
     */
    @Override
    public QFilter getBaseDataFilter(long userId, String appId, String entityId, QFilter orgFilter, boolean includeSelf) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityId);
        if (orgFilter == null || type != null && type.findProperty("createorg") == null) {
            return orgFilter;
        }
        return new QFilter("createorg", orgFilter.getCP(), orgFilter.getValue());
    }
}
