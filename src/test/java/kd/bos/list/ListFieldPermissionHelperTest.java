/*
 * Checks that ListFieldPermissionHelper finds the fields a user cannot read from the main orgs the
 * list is filtered by, using field control rules stored per org. One helper writes the org filter
 * through a ListCache and the other reads it from the same page cache, so the two share state only
 * through that cache.
 */
package kd.bos.list;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.form.PageCache;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.FieldControlRuleDto;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;

class ListFieldPermissionHelperTest {

    @Test
    void canNotReadFieldsFollowTheFilteredMainOrgs() {
        FieldControlRules rules = new FieldControlRules();
        rules.getFieldControlRuleDtos().add(rule(100L, "a"));
        rules.getFieldControlRuleDtos().add(rule(200L, "b"));
        rules.getFieldControlRuleDtos().add(rule(300L, "c"));
        // Org 100 hides "a", org 200 hides "b" and org 300 hides "c" for the current user, app
        // "app" and bill "bill_perm".
        ServiceFactory.getService(PermissionService.class)
                .putFieldControlRules(RequestContext.get().getCurrUserId(), "app", "bill_perm", rules);
        BillEntityType entityType = new BillEntityType("bill_perm");
        MainOrgProp org = new MainOrgProp();
        org.setName("org");
        entityType.addProperty(org);

        PageCache pageCache = new PageCache("page-perm");
        ListFieldPermissionHelper filterPanel = new ListFieldPermissionHelper(new ListCache(pageCache));
        ListFieldPermissionHelper list = new ListFieldPermissionHelper(pageCache);

        // Scheme rows on a sub-field of the main org count; the union over the orgs is hidden.
        filterPanel.updateFilterMainOrgIds(List.of(),
                List.of(Map.of("FieldName", List.of("org.number"), "Id", List.of("100", "x", "200"))), entityType);
        // The non-numeric id "x" is dropped, which leaves orgs 100 and 200; their hidden fields
        // "a" and "b" are merged.
        assertEquals(Set.of("a", "b"), list.getCanNotReadFields("app", "bill_perm"));

        filterPanel.updateFilterMainOrgIds(List.of(300L), null, entityType);
        // An explicit org id with null scheme rows replaces the earlier selection, so only org
        // 300's "c" is hidden.
        assertEquals(Set.of("c"), list.getCanNotReadFields("app", "bill_perm"));

        filterPanel.clearFilterMainOrgIds();
        // With no filtered orgs left, every rule counts, giving all three fields.
        assertEquals(Set.of("a", "b", "c"), list.getCanNotReadFields("app", "bill_perm"));
    }

    private static FieldControlRuleDto rule(long orgId, String field) {
        FieldControlRule rule = new FieldControlRule();
        rule.getCanNotReadFields().add(field);
        return new FieldControlRuleDto(orgId, rule);
    }
}
