/*
 * Tests FilterColumn on FilterFixture's bill. createColumn builds client metadata for a base-data
 * field and a date field. getDefaultFilter builds a filter row from a default value. getFilter and
 * getFilter0 produce QFilters, which ids() checks by querying the fixture's stored rows. Each
 * column comes from FilterFixture.column, bound to the field, the bill type and this instance's
 * ControlContext.
 */
package kd.bos.filter;

import static kd.bos.filter.FilterFixture.BILL;
import static kd.bos.filter.FilterFixture.CUSTOMER;
import static kd.bos.filter.FilterFixture.CUSTOMER_PROP;
import static kd.bos.filter.FilterFixture.column;
import static kd.bos.filter.FilterFixture.ids;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.property.IRefBillField;
import kd.bos.list.ControlContext;
import kd.bos.orm.query.QFilter;

class FilterColumnTest {

    private final ControlContext context = new ControlContext();

    @Test
    void createColumnGivesClientMetadataAndGetDefaultFilterTheDefaultRow() {
        FilterColumn customer = column(new FilterColumn(), "customer", context);
        customer.initProperties();
        Map<String, Object> column = customer.createColumn();
        assertEquals("customer", column.get("fieldName"));
        assertEquals("Customer", column.get("fieldCaption").toString());
        assertEquals("basedata", column.get("type"));
        assertEquals(CUSTOMER, column.get("entityId"));
        // entryEntity holds BILL, the entity the fixture adds the customer field to; dependorg
        // names the bill's main org field.
        assertEquals(BILL, column.get("entryEntity"));
        assertEquals("org", column.get("dependorg"));
        // No default value was set on this column, so it has no default filter row.
        assertNull(customer.getDefaultFilter());

        FilterColumn bizdate = column(new FilterColumn(), "bizdate", context);
        bizdate.initProperties();
        column = bizdate.createColumn();
        assertEquals("date", column.get("type"));
        assertTrue(column.get("today") instanceof Date);
        // useregion is true because the fixture turns on region use for bizdate.
        assertEquals(true, column.get("useregion"));

        FilterColumn billno = column(new FilterColumn(), "billno", context);
        billno.setDefaultValue("A-01");
        // Only Value carries the default; Compare stays an empty list because no compare was set.
        assertEquals(Map.of("FieldName", List.of("billno"), "Compare", List.of(), "Value", List.of("A-01")),
            billno.getDefaultFilter());
    }

    @Test
    void getFilterKeepsTheLookUpsRowsAndTheOrgPermissionFilterThePermittedOrgs() {
        FilterColumn customer = column(new FilterColumn(), "customer", context);
        customer.setView(FilterFixture.listView());

        List<QFilter> filters = customer.getFilter(CUSTOMER_PROP);
        // The fixture's list filter "number like C%" rules out 14 (X9). 12 (C2) matches it too,
        // but it differs from 11 and 13 only by status A, and it is left out.
        assertEquals(List.of(11L, 13L), ids(CUSTOMER, filters));

        customer.addOrgPermFilterIfNoDepends(filters, CUSTOMER_PROP);
        // The list is changed in place: the user is permitted org 1 only, so 13, of org 2, drops
        // out.
        assertEquals(List.of(11L), ids(CUSTOMER, filters));
    }

    /** A reference-bill field's list filter names the referenced entity's fields. */
    @Test
    void refBillFilterIsBuiltOnTheReferencedEntity() {
        FilterCondition condition = new FilterCondition();
        condition.setForList(true);
        condition.getFilterRow().add(new SimpleFilterRow("number", "like", "C%"));
        // A list filter on the bill's srcbill field, the same C% rule the fixture gives the
        // customer field.
        EntityMetadataCache.putBaseDataFieldFilterMeta(BILL, "srcbill", condition);
        FilterColumn srcbill = column(new FilterColumn(), "srcbill", context);
        srcbill.setView(FilterFixture.listView());

        // The referenced entity is CUSTOMER with status field "status" and audited rows only; the
        // result matches the customer field's, 11 and 13.
        List<QFilter> filters = srcbill.getFilter0(new IRefBillField() {
            public String getName() {
                return "srcbill";
            }

            public String getBillEntityId() {
                return CUSTOMER;
            }

            public String getBillStatus() {
                return "status";
            }

            public boolean isShowOnlyAudited() {
                return true;
            }
        });
        assertEquals(List.of(11L, 13L), ids(CUSTOMER, filters));
    }
}
