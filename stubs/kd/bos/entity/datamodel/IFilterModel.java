// Stand-in of the host framework (plain, in memory): the model of a filter panel; it turns the panel's filter rows
// {FieldName: [field], Compare: [compare type], Value: [values]} into query parameters and tells what the last rows held.
package kd.bos.entity.datamodel;

import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.FilterObject;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.filter.OrderByParameter;

public interface IFilterModel {

    /** The fields the rows may name, filled by the panel's columns. */
    FilterObject getFilterObject();

    /** The parameter of the common filter rows. */
    FilterParameter getCommonFilterParameter(List<Map<String, List<Object>>> filterValues);

    /** The parameter of the advanced scheme rows together with the extra rows (may be null). */
    FilterParameter getSchemeFilterParameter(List<Map<String, List<Object>>> filterValues,
            List<Map<String, List<Object>>> andFilterValues);

    /** The parameter of the fast search rows: each row's text searched in any of its fields. */
    FilterParameter getFastFilterParameter(List<Map<String, List<Object>>> fastFilterValues);

    /** The sort order of sort rows {FieldName: [field], Value: ["asc" | "desc"]}. */
    OrderByParameter getOrderByFilterParameter(List<Map<String, List<Object>>> sortValues);

    /** Whether the last rows filtered the main org. */
    boolean isContainMainOrg();

    /** Whether the last rows had a main org row without values. */
    boolean isMainOrgNoLimit();

    boolean isContainBillStatus();

    boolean isContainUsedStatus();

    /** The main org ids of the last rows (live list). */
    List<Long> getSelectedMainOrgIds();

    /** The values of the last rows by field name. */
    Map<String, Object> getSelectedValues();
}
