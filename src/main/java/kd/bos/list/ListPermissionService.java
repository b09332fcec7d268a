/*
 * Answers which fields the current user may not read in a list, from the user's field-control
 * rules for the entity. Each rule holds under one main organization; a field counts as unreadable
 * when a rule that applies forbids it, so rules are merged by union.
 */
package kd.bos.list;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.FieldControlRuleDto;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;

public class ListPermissionService {

    /**
     * With a main org only the rules of that org apply; with none (null) every rule applies. Never
     * null: no rules give an empty set.
     */
    public static Set<String> getCanNotReadFields(String appId, String entityName, Long mainOrgId) {
        PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
        FieldControlRules rules = permissionService.getFieldControlRules(RequestContext.get().getCurrUserId(), appId,
                entityName);
        Set<String> canNotReadFields = new HashSet<>();
        if (rules == null) {
            return canNotReadFields;
        }
        for (FieldControlRuleDto ruleDto : rules.getFieldControlRuleDtos()) {
            if (mainOrgId == null || Objects.equals(mainOrgId, ruleDto.getMainOrgId())) {
                addCanNotReadFields(canNotReadFields, ruleDto.getFieldControlRule());
            }
        }
        return canNotReadFields;
    }

    /**
     * One rule that merges all the given rules, so its unreadable fields are those any of them
     * forbids; null rules give a rule with none.
     */
    public static FieldControlRule getFieldControlRule(FieldControlRules rules) {
        FieldControlRule merged = new FieldControlRule();
        if (rules != null) {
            for (FieldControlRuleDto ruleDto : rules.getFieldControlRuleDtos()) {
                addCanNotReadFields(merged.getCanNotReadFields(), ruleDto.getFieldControlRule());
            }
        }
        return merged;
    }

    private static void addCanNotReadFields(Set<String> canNotReadFields, FieldControlRule rule) {
        if (rule != null && rule.getCanNotReadFields() != null) {
            canNotReadFields.addAll(rule.getCanNotReadFields());
        }
    }
}
