/*
 * Builds, in a static block run once when the class is first used, the metadata and stored rows
 * that every filter test queries, so all test classes see the same data. add() names a property,
 * sets its caption and attaches it to an entity type, which is then put in the metadata cache.
 * customer() and bill() save rows through the ORM. The block also stores a list filter for the
 * bill's customer field and a permitted-org entry for the current user. Tests use listView() for a
 * page in the app that entry is stored under, column() to bind columns, and ids() to read which
 * rows their filters keep.
 */
package kd.bos.filter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.StandInListView;
import kd.bos.list.ControlContext;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;

/**
 * A bill "filter_bill" (billno, amount, bizdate, customer, main org) over base data
 * "filter_customer" (number, name, status, createorg) and the orgs "filter_org" (1, 2), all
 * registered and stored; the user may see customers numbered C... of org 1 only, and org 1 only,
 * in the bill's list.
 */
final class FilterFixture {

    static final String BILL = "filter_bill";

    static final String CUSTOMER = "filter_customer";

    static final MainEntityType BILL_TYPE = new BillEntityType(BILL);

    static final BasedataEntityType CUSTOMER_TYPE = new BasedataEntityType(CUSTOMER);

    /**
     * Serves both as the bill's customer field and as the property tests pass straight to
     * getFilter.
     */
    static final BasedataProp CUSTOMER_PROP = new BasedataProp();

    static final String ORG = "filter_org";

    static final BasedataEntityType ORG_TYPE = new BasedataEntityType(ORG);

    static {
        // Each entity gets an "id" primary-key field, which ids() selects and sorts by.
        add(CUSTOMER_TYPE, new PKFieldProp(), "id", null);
        add(CUSTOMER_TYPE, new TextProp(), "number", null);
        add(CUSTOMER_TYPE, new TextProp(), "name", null);
        add(CUSTOMER_TYPE, new TextProp(), "status", null);
        add(CUSTOMER_TYPE, new OrgProp(), "createorg", null);
        EntityMetadataCache.putDataEntityType(CUSTOMER_TYPE);
        add(ORG_TYPE, new PKFieldProp(), "id", null);
        add(ORG_TYPE, new TextProp(), "name", null);
        EntityMetadataCache.putDataEntityType(ORG_TYPE);
        DateTimeProp bizdate = new DateTimeProp();
        // Region use is what createColumn reports as useregion for this field.
        bizdate.setUseRegion(true);
        bizdate.setRegionType(1);
        // Points the customer field at the customer entity, so its filters and pickers query
        // CUSTOMER.
        CUSTOMER_PROP.setBaseEntityId(CUSTOMER);
        add(BILL_TYPE, new PKFieldProp(), "id", null);
        add(BILL_TYPE, new TextProp(), "billno", "Bill no");
        add(BILL_TYPE, new DecimalProp(), "amount", "Amount");
        add(BILL_TYPE, bizdate, "bizdate", "Date");
        add(BILL_TYPE, CUSTOMER_PROP, "customer", "Customer");
        MainOrgProp org = new MainOrgProp();
        // The bill's main org refers to the org entity; org pickers query ORG.
        org.setBaseEntityId(ORG);
        add(BILL_TYPE, org, "org", "Org");
        EntityMetadataCache.putDataEntityType(BILL_TYPE);
        // Each customer fails one rule: 11 passes all; 12 has status A, 13 belongs to org 2, and
        // 14's number is not C....
        customer(11L, "C1", "Alpha", "C", 1L);
        customer(12L, "C2", "Beta", "A", 1L);
        customer(13L, "C3", "Gamma", "C", 2L);
        customer(14L, "X9", "Delta", "C", 1L);
        for (long id = 1; id <= 2; id++) {
            DynamicObject row = ORG_TYPE.createInstance();
            row.set("id", id);
            row.set("name", "Org " + id);
            ORM.create().save(row);
        }
        // Two bills share A-01 with amounts 150 and 50, so a bill-number filter keeps two and
        // "amount >= 100" narrows to 21.
        bill(21L, "A-01", "150");
        bill(22L, "A-01", "50");
        bill(23L, "A-02", "200");
        // Customers picked in the bill's list: numbered C..., and of org 1 only for the user.
        FilterCondition customerFilter = new FilterCondition();
        customerFilter.setForList(true);
        customerFilter.getFilterRow().add(new SimpleFilterRow("number", "like", "C%"));
        EntityMetadataCache.putBaseDataFieldFilterMeta(BILL, "customer", customerFilter);
        // Grants org 1 only, for the current user, app filter_app and the bill; org and customer
        // filters built for this user keep org 1's rows.
        ServiceFactory.getService(PermissionService.class).putPermOrgs(RequestContext.get().getCurrUserId(),
            "filter_app", BILL, "47150e89000000ac", List.of(1L));
    }

    private FilterFixture() {
    }

    private static void add(MainEntityType type, DynamicProperty prop, String name, String caption) {
        prop.setName(name);
        // A null caption leaves the display name unset, as for every customer and org field and
        // the ids.
        prop.setDisplayName(caption == null ? null : new LocaleString(caption));
        type.addProperty(prop);
    }

    private static void customer(long id, String number, String name, String status, long org) {
        DynamicObject row = CUSTOMER_TYPE.createInstance();
        row.set("id", id);
        row.set("number", number);
        row.set("name", name);
        row.set("status", status);
        row.set("createorg", org);
        ORM.create().save(row);
    }

    private static void bill(long id, String billno, String amount) {
        DynamicObject row = BILL_TYPE.createInstance();
        row.set("id", id);
        row.set("billno", billno);
        row.set("amount", new BigDecimal(amount));
        // Every bill refers to customer 11.
        row.set("customer", 11L);
        ORM.create().save(row);
    }

    /** A list page of the bill, checked in app "filter_app". */
    static StandInListView listView() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setAppId("filter_app");
        // The page uses the app the static block's permission entry is stored under.
        parameter.setCheckRightAppId("filter_app");
        return new StandInListView(parameter);
    }

    /**
     * Generic, so callers get their own subtype back for further setup; the same instance is
     * returned.
     */
    static <T extends FilterColumn> T column(T column, String fieldName, ControlContext context) {
        column.setFieldName(fieldName);
        column.setEntityType(BILL_TYPE);
        column.setContext(context);
        return column;
    }

    /** The ids of the stored rows of the entity the filters keep. */
    static List<Object> ids(String entityName, List<QFilter> filters) {
        List<Object> ids = new ArrayList<>();
        // Selects only the id, ordered by id, so expected lists are written in ascending id order.
        for (DynamicObject row : ORM.create().query(entityName, "id", filters.toArray(new QFilter[0]), "id")) {
            ids.add(row.get("id"));
        }
        return ids;
    }
}
