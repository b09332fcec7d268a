package kd.bos.filter;

/**
 * A base data column's dependency on an org column: the base data offered are those the org
 * chosen there may use. The org column's filter field is the join property.
 */
public class OrgDependField extends DependField {

    public OrgDependField(String fieldName, String dependOrgFieldName, String dependOrgFilterFieldName,
        String baseEntityId) {
        super(fieldName, dependOrgFieldName, dependOrgFilterFieldName);
    }
}
