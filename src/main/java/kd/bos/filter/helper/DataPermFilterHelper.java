package kd.bos.filter.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.entity.MainEntityType;
import kd.bos.filter.FilterColumn;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermDimObjResult;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;

/**
 * Queries the base data rows a filter column offers, limited to what the current user may see.
 */
public class DataPermFilterHelper {

    /**
     * Permission item "view" of base data.
     */
    private static final String BASEDATA_VIEW_PERM_ITEM_ID = "47150e89000000ac";

    private final String appId;

    private final String fieldName;

    private final MainEntityType entityType;

    private final int topSize;

    private final FilterColumn filterColumn;

    private boolean notNeedDataRule;

    /**
     * @param appId the app the permissions are checked in
     * @param fieldName the column's field
     * @param entityType the list's entity
     * @param topSize the most rows returned; 0 or less for no limit
     * @param filterColumn the column whose rows are queried
     */
    public DataPermFilterHelper(String appId, String fieldName, MainEntityType entityType, int topSize,
        FilterColumn filterColumn) {
        this.appId = appId;
        this.fieldName = fieldName;
        this.entityType = entityType;
        this.topSize = topSize;
        this.filterColumn = filterColumn;
    }

    /**
     * True leaves the permission filters out: only the query's own filters apply.
     */
    public void setNotNeedDataRule(boolean notNeedDataRule) {
        this.notNeedDataRule = notNeedDataRule;
    }

    /**
     * Runs the query with its filters and, unless left out, the permission filters, and keeps the
     * first topSize rows.
     */
    public DynamicObjectCollection queryBaseDataCollections(QueryBaseDataParameterWithDt parameter) {
        try (EntityTraceSpan span = EntityTracer.create("list", "DataPermFilterHelper.queryBaseDataCollections")) {
            QueryBaseDataParameter query = parameter.getQueryParameter();
            List<QFilter> qFilters = new ArrayList<>(query.getQFilters());
            if (!notNeedDataRule) {
                addDataPermFilters(qFilters, parameter);
            }
            if (span.isRealtime()) {
                span.addLocaleTag("fieldName", fieldName);
                span.addLocaleTag("qFilters", qFilters);
            }
            DynamicObjectCollection rows = ORM.create().query(query.getEntityName(), query.getSelectFields(),
                qFilters.toArray(new QFilter[0]), query.getOrderBy());
            if (topSize > 0 && rows.size() > topSize) {
                rows.subList(topSize, rows.size()).clear();
            }
            return rows;
        }
    }

    /**
     * The list's main org offers only the orgs the user may view the list's entity in; any other
     * base data field gets the column's org permission filter. The data rule of the base data
     * entity applies to both.
     */
    private void addDataPermFilters(List<QFilter> qFilters, QueryBaseDataParameterWithDt parameter) {
        long userId = RequestContext.get().getCurrUserId();
        PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
        if (parameter.isMainOrgProp()) {
            HasPermDimObjResult permOrgs = permissionService.getHasPermDimObjs(userId, appId, entityType.getName(),
                BASEDATA_VIEW_PERM_ITEM_ID);
            if (!permOrgs.hasAllDimObjPerm()) {
                qFilters.add(new QFilter(parameter.getBasedataEntityType().getPrimaryKey().getName(), "in",
                    permOrgs.getHasPermDimObjs()));
            }
        } else {
            filterColumn.addOrgPermFilterIfNoDepends(qFilters, parameter.getBasedataProp());
        }
        QFilter dataRule = permissionService.getDataPermWithOrg(userId, appId, parameter.getRealBasedataEntityType().getName(),
            parameter.getShowFormCustomParams());
        if (dataRule != null) {
            qFilters.add(dataRule);
        }
    }
}
