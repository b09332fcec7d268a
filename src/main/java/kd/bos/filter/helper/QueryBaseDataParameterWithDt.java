package kd.bos.filter.helper;

import java.util.Map;

import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.property.IBasedataField;

/**
 * A base data query of a filter column together with the column's base data field, its base data
 * type, the picker parameters of an org field and whether the field is the list's main org.
 */
public class QueryBaseDataParameterWithDt {

    private final QueryBaseDataParameter queryParameter;

    private final IBasedataField basedataProp;

    private final Map<String, Object> showFormCustomParams;

    private final BasedataEntityType basedataEntityType;

    private final BasedataEntityType realBasedataEntityType;

    private final boolean mainOrgProp;

    public QueryBaseDataParameterWithDt(QueryBaseDataParameter queryParameter, IBasedataField basedataProp,
        BasedataEntityType basedataEntityType, Map<String, Object> showFormCustomParams,
        BasedataEntityType realBasedataEntityType, boolean mainOrgProp) {
        this.queryParameter = queryParameter;
        this.basedataProp = basedataProp;
        this.showFormCustomParams = showFormCustomParams;
        this.basedataEntityType = basedataEntityType;
        this.realBasedataEntityType = realBasedataEntityType;
        this.mainOrgProp = mainOrgProp;
    }

    public QueryBaseDataParameter getQueryParameter() {
        return queryParameter;
    }

    public IBasedataField getBasedataProp() {
        return basedataProp;
    }

    public Map<String, Object> getShowFormCustomParams() {
        return showFormCustomParams;
    }

    /**
     * The base data type the rows are queried from.
     */
    public BasedataEntityType getBasedataEntityType() {
        return basedataEntityType;
    }

    /**
     * The base data type the field refers to, whose data rule applies.
     */
    public BasedataEntityType getRealBasedataEntityType() {
        return realBasedataEntityType;
    }

    public boolean isMainOrgProp() {
        return mainOrgProp;
    }
}
