// Stand-in of the host framework (plain, in memory): a field-control rule that holds under one main organization.
package kd.bos.permission.api;

public class FieldControlRuleDto {

    private Long mainOrgId;

    private FieldControlRule fieldControlRule;

    public FieldControlRuleDto() {
    }

    public FieldControlRuleDto(Long mainOrgId, FieldControlRule fieldControlRule) {
        this.mainOrgId = mainOrgId;
        this.fieldControlRule = fieldControlRule;
    }

    public Long getMainOrgId() {
        return mainOrgId;
    }

    public void setMainOrgId(Long mainOrgId) {
        this.mainOrgId = mainOrgId;
    }

    public FieldControlRule getFieldControlRule() {
        return fieldControlRule;
    }

    public void setFieldControlRule(FieldControlRule fieldControlRule) {
        this.fieldControlRule = fieldControlRule;
    }
}
