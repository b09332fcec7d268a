// Stand-in of the host framework (plain, in memory): turns a configured filter (FilterCondition)
// into QFilters: one per row, and one combining the rows with their brackets and AND/OR.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.IBasedataField;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;

/**
 * A row's compare type is the operator: =, &lt;&gt;, &gt;, &gt;=, &lt;, &lt;=, like, not like
 * (the value is wrapped in % unless it has one), in, not in (all values), is null, is not null.
 * A row of another operator needing a value but having none is left out.
 */
public class FilterBuilder {

    private final FilterBuilderParameter parameter;

    private final List<QFilter> qFilters = new ArrayList<>();

    private QFilter qFilter;

    public FilterBuilder(FilterBuilderParameter parameter) {
        this.parameter = parameter;
    }

    public FilterBuilder(MainEntityType entityType, FilterCondition filterCondition) {
        this(new FilterBuilderParameter(entityType, filterCondition));
    }

    /** Builds the filters; throws KDBizException for a row naming a field the entity lacks. */
    public void buildFilter() {
        qFilters.clear();
        qFilter = null;
        StringBuilder expression = new StringBuilder();
        List<Object> params = new ArrayList<>();
        MainEntityType entityType = parameter.getEntityType();
        for (SimpleFilterRow row : parameter.getFilterCondition().getFilterRow()) {
            FilterField field = FilterField.create(entityType, row.getFieldName());
            if (field == null) {
                throw new KDBizException(BosErrorCode.fieldNotExist, entityType.getName(), row.getFieldName());
            }
            String op = row.getCompareType().trim().toLowerCase(Locale.ROOT);
            boolean noValue = op.startsWith("is ");
            List<Object> values = new ArrayList<>();
            for (Object value : row.getValues()) {
                values.add(convert(field, value));
            }
            if (!noValue && values.isEmpty()) {
                continue;
            }
            Object value;
            if (noValue) {
                value = null;
            } else if (op.endsWith("in")) {
                value = values.toArray();
            } else if (op.endsWith("like") && !String.valueOf(values.get(0)).contains("%")) {
                value = "%" + values.get(0) + "%";
            } else {
                value = values.get(0);
            }
            qFilters.add(new QFilter(field.getFullFieldName(), op, value));
            if (expression.length() > 0) {
                expression.append("OR".equalsIgnoreCase(row.getLogic()) ? " OR " : " AND ");
            }
            expression.append(nullToEmpty(row.getLeftBracket())).append(field.getFullFieldName()).append(' ').append(op);
            if (!noValue) {
                expression.append(" ?");
                params.add(value);
            }
            expression.append(nullToEmpty(row.getRightBracket()));
        }
        if (expression.length() > 0) {
            qFilter = QFilter.of(expression.toString(), params.toArray());
        }
    }

    private Object convert(FilterField field, Object value) {
        if (parameter.getFilterValueSetter() != null) {
            value = parameter.getFilterValueSetter().getValue(field, value);
        }
        if (parameter.isNeedParseBaseDataIds() && field.getFieldProp() instanceof IBasedataField) {
            value = TypeChange.getRealPk(((IBasedataField) field.getFieldProp()).getComplexType(), value);
        }
        return value;
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /** All rows combined, or null when no row gave a filter. */
    public QFilter getQFilter() {
        return qFilter;
    }

    /** One filter per row (without brackets and logic). */
    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
