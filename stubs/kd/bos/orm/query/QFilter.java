// Stand-in of the host framework (plain, in memory): a query filter "property compare value" with
// nested AND/OR parts, evaluated against a row by the in-memory store.
package kd.bos.orm.query;

import java.io.Serializable;
import java.io.UncheckedIOException;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Function;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;

/**
 * A filter is one condition plus a chain of nested filters joined by AND or OR. The chain is
 * evaluated from left to right and every nested filter counts as one parenthesised group:
 * {@code a.and(b).or(c)} means {@code (a AND (b)) OR (c)}. {@code and}/{@code or} change this
 * filter and return it.
 * <p>
 * Compare types (case-insensitive): =, &lt;&gt;, !=, &gt;, &gt;=, &lt;, &lt;=, like, not like
 * (% and _ wildcards), in, not in (value: collection, array or single value), is null,
 * is not null. A comparison against a null row value is false, as in SQL.
 */
public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String AND = "AND";

    public static final String OR = "OR";

    private final String property;

    private final String cp;

    private final Object value;

    private final List<Nest> nests = new ArrayList<>();

    private static final class Nest implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String op;
        private final QFilter filter;

        Nest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }
    }

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new Nest(AND, filter));
        }
        return this;
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new Nest(OR, filter));
        }
        return this;
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, "is null", null);
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /** Evaluates the filter; {@code row} gives the value of a (dotted) property name. */
    public boolean test(Function<String, Object> row) {
        boolean result = testOwn(row);
        for (Nest nest : nests) {
            if (AND.equals(nest.op)) {
                result = result && nest.filter.test(row);
            } else {
                result = result || nest.filter.test(row);
            }
        }
        return result;
    }

    /** The property names of this filter and of all nested filters. */
    public List<String> getAllProperties() {
        List<String> names = new ArrayList<>();
        names.add(property);
        for (Nest nest : nests) {
            names.addAll(nest.filter.getAllProperties());
        }
        return names;
    }

    private boolean testOwn(Function<String, Object> row) {
        String op = normalize(cp);
        Object rowValue = unwrap(row.apply(property));
        switch (op) {
            case "IS NULL":
                return rowValue == null;
            case "IS NOT NULL":
                return rowValue != null;
            case "IN":
                return rowValue != null && containsValue(rowValue);
            case "NOT IN":
                return rowValue != null && !containsValue(rowValue);
            default:
                break;
        }
        if (rowValue == null || value == null) {
            return false;
        }
        switch (op) {
            case "=":
                return compare(rowValue, value) == 0;
            case "<>":
            case "!=":
                return compare(rowValue, value) != 0;
            case ">":
                return compare(rowValue, value) > 0;
            case ">=":
                return compare(rowValue, value) >= 0;
            case "<":
                return compare(rowValue, value) < 0;
            case "<=":
                return compare(rowValue, value) <= 0;
            case "LIKE":
                return like(rowValue.toString(), value.toString());
            case "NOT LIKE":
                return !like(rowValue.toString(), value.toString());
            default:
                throw new IllegalArgumentException("Unsupported compare type: " + cp);
        }
    }

    private boolean containsValue(Object rowValue) {
        for (Object item : toList(value)) {
            item = unwrap(item);
            if (item != null && compare(rowValue, item) == 0) {
                return true;
            }
        }
        return false;
    }

    private static String normalize(String cp) {
        return cp == null ? "" : cp.trim().replaceAll("\\s+", " ").toUpperCase(Locale.ROOT);
    }

    private static Object unwrap(Object v) {
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    private static List<Object> toList(Object v) {
        List<Object> list = new ArrayList<>();
        if (v instanceof Collection) {
            list.addAll((Collection<?>) v);
        } else if (v != null && v.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(v); i++) {
                list.add(Array.get(v, i));
            }
        } else {
            list.add(v);
        }
        return list;
    }

    /**
     * Compares two non-null values as the filter does: numbers by value (also against numeric
     * text), dates by time, booleans as 1/0, anything else as text.
     */
    public static int compare(Object a, Object b) {
        if (a instanceof Boolean) {
            a = (Boolean) a ? 1 : 0;
        }
        if (b instanceof Boolean) {
            b = (Boolean) b ? 1 : 0;
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        if (a instanceof Number || b instanceof Number) {
            BigDecimal x = toDecimal(a);
            BigDecimal y = toDecimal(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        return a.toString().compareTo(b.toString());
    }

    private static BigDecimal toDecimal(Object v) {
        try {
            return new BigDecimal(v.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean like(String text, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(text).matches();
    }

    /** Text form that {@link #fromSerializedString(String)} turns back into an equal filter. */
    public String toSerializedString() {
        try {
            return SerializationUtils.serializeToBase64(this);
        } catch (UncheckedIOException e) {
            throw new IllegalStateException("QFilter value is not serializable: " + this, e.getCause());
        }
    }

    public static QFilter fromSerializedString(String text) {
        try {
            return (QFilter) SerializationUtils.deSerializeFromBase64(text);
        } catch (UncheckedIOException | IllegalStateException e) {
            throw new IllegalArgumentException("Not a serialized QFilter: " + text, e.getCause());
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Not a serialized QFilter: " + text, e);
        }
    }

    /**
     * Parses an expression such as {@code "status = ? and (name like 'A%' or qty >= 10)"}. Each
     * {@code ?} takes the next parameter. AND binds tighter than OR; parentheses group. Literals:
     * 'text' (quote doubled inside), numbers (whole numbers become Long), null, true, false, and
     * value lists {@code (v1, v2)} after IN.
     */
    public static QFilter of(String expression, Object... params) {
        return new Parser(expression, params).parse();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(property).append(' ').append(normalize(cp));
        if (!normalize(cp).startsWith("IS ")) {
            sb.append(' ').append(format(value));
        }
        for (Nest nest : nests) {
            sb.append(' ').append(nest.op).append(" (").append(nest.filter).append(')');
        }
        return sb.toString();
    }

    private static String format(Object v) {
        if (v instanceof Collection || (v != null && v.getClass().isArray())) {
            StringBuilder sb = new StringBuilder("(");
            List<Object> list = toList(v);
            for (int i = 0; i < list.size(); i++) {
                sb.append(i > 0 ? "," : "").append(format(list.get(i)));
            }
            return sb.append(')').toString();
        }
        if (v instanceof String) {
            return "'" + ((String) v).replace("'", "''") + "'";
        }
        if (v instanceof Date) {
            return "{ts " + ((Date) v).getTime() + "}";
        }
        return String.valueOf(v);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof QFilter && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(toString());
    }

    private static final class Parser {
        private final String text;
        private final Object[] params;
        private int pos;
        private int paramIndex;

        Parser(String text, Object[] params) {
            this.text = text;
            this.params = params == null ? new Object[0] : params;
        }

        QFilter parse() {
            QFilter f = orExpr();
            skipSpace();
            if (pos < text.length()) {
                throw error("unexpected text");
            }
            return f;
        }

        private QFilter orExpr() {
            QFilter f = andExpr();
            while (keyword("OR")) {
                f.or(andExpr());
            }
            return f;
        }

        private QFilter andExpr() {
            QFilter f = primary();
            while (keyword("AND")) {
                f.and(primary());
            }
            return f;
        }

        private QFilter primary() {
            if (symbol("(")) {
                QFilter f = orExpr();
                expect(")");
                return f;
            }
            String name = identifier();
            if (keyword("IS")) {
                boolean not = keyword("NOT");
                if (!keyword("NULL")) {
                    throw error("NULL expected");
                }
                return new QFilter(name, not ? "is not null" : "is null", null);
            }
            if (keyword("NOT")) {
                if (keyword("LIKE")) {
                    return new QFilter(name, "not like", literal());
                }
                if (keyword("IN")) {
                    return new QFilter(name, "not in", listValue());
                }
                throw error("LIKE or IN expected");
            }
            if (keyword("LIKE")) {
                return new QFilter(name, "like", literal());
            }
            if (keyword("IN")) {
                return new QFilter(name, "in", listValue());
            }
            for (String op : new String[] {"<>", "!=", ">=", "<=", "=", ">", "<"}) {
                if (symbol(op)) {
                    return new QFilter(name, op, literal());
                }
            }
            throw error("compare type expected");
        }

        private Object listValue() {
            if (!symbol("(")) {
                return literal();
            }
            List<Object> values = new ArrayList<>();
            do {
                values.add(literal());
            } while (symbol(","));
            expect(")");
            return values.toArray();
        }

        private Object literal() {
            skipSpace();
            if (symbol("?")) {
                if (paramIndex >= params.length) {
                    throw error("missing parameter");
                }
                return params[paramIndex++];
            }
            if (pos < text.length() && text.charAt(pos) == '\'') {
                StringBuilder sb = new StringBuilder();
                pos++;
                while (true) {
                    if (pos >= text.length()) {
                        throw error("unclosed text");
                    }
                    char c = text.charAt(pos++);
                    if (c == '\'') {
                        if (pos < text.length() && text.charAt(pos) == '\'') {
                            sb.append('\'');
                            pos++;
                        } else {
                            return sb.toString();
                        }
                    } else {
                        sb.append(c);
                    }
                }
            }
            if (keyword("NULL")) {
                return null;
            }
            if (keyword("TRUE")) {
                return Boolean.TRUE;
            }
            if (keyword("FALSE")) {
                return Boolean.FALSE;
            }
            int start = pos;
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || "+-.".indexOf(text.charAt(pos)) >= 0)) {
                pos++;
            }
            String number = text.substring(start, pos);
            if (number.isEmpty()) {
                throw error("value expected");
            }
            return number.contains(".") ? new BigDecimal(number) : Long.valueOf(number);
        }

        private String identifier() {
            skipSpace();
            int start = pos;
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_' || text.charAt(pos) == '.')) {
                pos++;
            }
            if (start == pos) {
                throw error("property name expected");
            }
            return text.substring(start, pos);
        }

        private boolean keyword(String word) {
            skipSpace();
            int end = pos + word.length();
            if (end <= text.length() && text.regionMatches(true, pos, word, 0, word.length())
                && (end == text.length() || !(Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_'))) {
                pos = end;
                return true;
            }
            return false;
        }

        private boolean symbol(String s) {
            skipSpace();
            if (text.startsWith(s, pos)) {
                pos += s.length();
                return true;
            }
            return false;
        }

        private void expect(String s) {
            if (!symbol(s)) {
                throw error("'" + s + "' expected");
            }
        }

        private void skipSpace() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        private IllegalArgumentException error(String message) {
            return new IllegalArgumentException("Bad filter expression at " + pos + " (" + message + "): " + text);
        }
    }
}
