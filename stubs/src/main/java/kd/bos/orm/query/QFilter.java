/*
 * Stand-in for the host platform: a filter condition on a property path (dotted through
 * references and entries; an entry condition holds when any of its rows matches), joined to
 * further conditions by and/or and evaluated from left to right.
 */
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;

public class QFilter implements Serializable {

    private static final Pattern TOKEN = Pattern.compile("\\s*('[^']*'|[\\w.-]+|!=|<>|>=|<=|[=<>(),])");
    private static final List<String> OPS = List.of("=", "!=", "<>", ">", ">=", "<", "<=", "in", "like", "is", "not");

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[] {"AND", filter});
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[] {"OR", filter});
        return this;
    }

    /**
     * The filter of a text of `field op value` terms joined by and/or (values quoted strings or
     * numbers, `in (...)` lists); an unreadable text is a KDException naming it.
     */
    public static QFilter parse(String text) {
        List<String> tokens = new ArrayList<>();
        Matcher m = TOKEN.matcher(text);
        for (int at = 0; !text.substring(at).isBlank(); at = m.end()) {
            if (!m.region(at, text.length()).lookingAt()) {
                throw new KDException("unreadable filter: " + text);
            }
            tokens.add(m.group(1));
        }
        try {
            QFilter filter = null;
            String join = null;
            for (int i = 0; i < tokens.size(); ) {
                String property = tokens.get(i++);
                String cp = tokens.get(i++).toLowerCase();
                Object value = null;
                if (!property.matches("[A-Za-z_][\\w.]*") || !OPS.contains(cp)) {
                    throw new IllegalArgumentException();
                }
                if ("is".equals(cp) || "not".equals(cp)) {
                    String next = tokens.get(i++).toLowerCase();
                    cp += " " + next + ("not".equals(next) ? " " + tokens.get(i++).toLowerCase() : "");
                    if (!List.of("is null", "is not null", "not in").contains(cp)) {
                        throw new IllegalArgumentException();
                    }
                }
                if (cp.endsWith("in")) {
                    List<Object> options = new ArrayList<>();
                    if (!"(".equals(tokens.get(i++))) {
                        throw new IllegalArgumentException();
                    }
                    do {
                        options.add(value(tokens.get(i++)));
                    } while (",".equals(tokens.get(i++)));
                    if (!")".equals(tokens.get(i - 1))) {
                        throw new IllegalArgumentException();
                    }
                    value = options;
                } else if (!cp.startsWith("is ")) {
                    value = value(tokens.get(i++));
                }
                QFilter term = new QFilter(property, cp, value);
                filter = filter == null ? term : "and".equals(join) ? filter.and(term) : filter.or(term);
                join = i < tokens.size() ? tokens.get(i++).toLowerCase() : null;
                if (join != null && (!"and".equals(join) && !"or".equals(join) || i == tokens.size())) {
                    throw new IllegalArgumentException();
                }
            }
            return filter;
        } catch (RuntimeException e) {
            throw new KDException("unreadable filter: " + text);
        }
    }

    private static Object value(String token) {
        return token.startsWith("'") ? token.substring(1, token.length() - 1) : new BigDecimal(token);
    }

    public QFilter copy() {
        QFilter copy = new QFilter(property, cp, value);
        for (Object[] nest : nests) {
            copy.nests.add(new Object[] {nest[0], ((QFilter) nest[1]).copy()});
        }
        return copy;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public String getProperty() {
        return property;
    }

    /** Every property path that this filter and its nested filters name. */
    public List<String> getProperties() {
        List<String> properties = new ArrayList<>();
        properties.add(property);
        for (Object[] nest : nests) {
            properties.addAll(((QFilter) nest[1]).getProperties());
        }
        return properties;
    }

    /** True when the object satisfies this filter; a null filter or filter array matches all. */
    public static boolean test(QFilter[] filters, DynamicObject obj) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(obj)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The platform turns a filter into a database query, but this stub checks it against each
     * object in memory, so matches follow the Java comparisons in this class rather than the
     * database's.
     */
    public boolean test(DynamicObject obj) {
        boolean result = testSelf(obj);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(obj);
            result = "AND".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean testSelf(DynamicObject obj) {
        List<Object> found = new ArrayList<>();
        values(obj, property.split("\\."), 0, found);
        for (Object actual : found) {
            if (matches(actual)) {
                return true;
            }
        }
        return false;
    }

    /** Collects the values at the path; a collection on the way gives one value per row. */
    public static void values(Object current, String[] path, int index, List<Object> found) {
        if (current instanceof Collection) {
            for (Object row : (Collection<?>) current) {
                values(row, path, index, found);
            }
        } else if (index == path.length) {
            found.add(current);
        } else if (current instanceof DynamicObject) {
            DynamicObject obj = (DynamicObject) current;
            String name = path[index];
            if (index == 0 && !obj.getValues().containsKey(name) && obj.getValues().containsKey(String.join(".", path))) {
                found.add(obj.get(String.join(".", path)));
                return;
            }
            values(obj.get(name), path, index + 1, found);
        } else if (current == null) {
            found.add(null);
        }
    }

    private boolean matches(Object actual) {
        switch (cp) {
            case "is null":
                return actual == null || "".equals(actual);
            case "is not null":
                return actual != null && !"".equals(actual);
            case "in":
                return contains(actual);
            case "not in":
                return !contains(actual);
            case "like":
                return actual != null && Pattern.matches(String.valueOf(value).replace("%", ".*").replace("_", "."),
                    String.valueOf(actual));
            case "=":
                return value == null ? actual == null : compare(actual, value) == 0;
            case "!=":
            case "<>":
                return value == null ? actual != null : compare(actual, value) != 0;
            default:
                if (actual == null || value == null) {
                    return false;
                }
                int c = compare(actual, value);
                return ">".equals(cp) ? c > 0 : ">=".equals(cp) ? c >= 0 : "<".equals(cp) ? c < 0 : c <= 0;
        }
    }

    private boolean contains(Object actual) {
        Collection<?> options = value instanceof Collection ? (Collection<?>) value
            : value instanceof Object[] ? Arrays.asList((Object[]) value) : List.of(value);
        for (Object option : options) {
            if (compare(actual, option) == 0) {
                return true;
            }
        }
        return false;
    }

    private static int compare(Object actual, Object expected) {
        if (actual == null || expected == null) {
            return actual == expected ? 0 : actual == null ? -1 : 1;
        }
        if (actual instanceof DynamicObject) {
            actual = ((DynamicObject) actual).getPkValue();
        }
        BigDecimal a = number(actual);
        BigDecimal b = number(expected);
        if (a != null && b != null) {
            return a.compareTo(b);
        }
        return String.valueOf(actual).compareTo(String.valueOf(expected));
    }

    private static BigDecimal number(Object value) {
        if (value instanceof Boolean) {
            return null;
        }
        try {
            return new BigDecimal(String.valueOf(value));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(property).append(' ').append(cp);
        if (!cp.startsWith("is ")) {
            sb.append(' ').append(text(value));
        }
        for (Object[] nest : nests) {
            sb.append(' ').append(nest[0]).append(" (").append(nest[1]).append(')');
        }
        return sb.toString();
    }

    private static String text(Object value) {
        if (value instanceof Collection || value instanceof Object[]) {
            Collection<?> options = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
            List<String> texts = new ArrayList<>();
            for (Object option : options) {
                texts.add(text(option));
            }
            return "(" + String.join(",", texts) + ")";
        }
        return value instanceof String ? "'" + value + "'" : String.valueOf(value);
    }
}
