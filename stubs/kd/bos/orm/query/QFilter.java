// Stand-in for the Kingdee Cosmic class kd.bos.orm.query.QFilter: a condition on a property path, chained with and/or.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> chain = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter other) {
        chain.add(new Object[]{"and", other});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter other) {
        chain.add(new Object[]{"or", other});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Every property path this filter and its chain name. */
    public List<String> properties() {
        List<String> names = new ArrayList<>();
        names.add(property);
        for (Object[] link : chain) {
            names.addAll(((QFilter) link[1]).properties());
        }
        return names;
    }

    /** Evaluates left to right; the resolver gives every value a property path reaches (entries fan out). */
    public boolean test(Function<String, List<Object>> resolver) {
        // The platform's QFilter is turned into a SQL condition by its ORM and is not evaluated in
        // memory, so this stub's matching only imitates what the database does.
        boolean result = testSelf(resolver.apply(property));
        for (Object[] link : chain) {
            boolean next = ((QFilter) link[1]).test(resolver);
            result = "and".equals(link[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean testSelf(List<Object> actuals) {
        for (Object actual : actuals) {
            if (matches(actual)) {
                return true;
            }
        }
        return false;
    }

    private boolean matches(Object actual) {
        // Only the operators listed here are matched, and any other throws, whereas the platform's
        // QCP also offers operators such as like and greater-than.
        switch (cp) {
            case "=":
                return same(actual, value);
            case "!=":
            case "<>":
                return !same(actual, value);
            case "in":
            case "not in":
                boolean found = false;
                for (Object candidate : values(value)) {
                    found |= same(actual, candidate);
                }
                return found == "in".equals(cp);
            case "is null":
                return plain(actual) == null;
            default:
                throw new UnsupportedOperationException("QFilter operator " + cp);
        }
    }

    private static Collection<?> values(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof long[]) {
            List<Object> list = new ArrayList<>();
            for (long l : (long[]) value) {
                list.add(l);
            }
            return list;
        }
        return Collections.singletonList(value);
    }

    private static boolean same(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            // a null filter value (b) matches no row, as a comparison with NULL in SQL; an empty field holds 0
            return b instanceof Number && ((Number) b).longValue() == 0L;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return truth(a) == truth(b);
        }
        if (a instanceof Number || b instanceof Number) {
            try {
                return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return a.toString().equals(b.toString());
    }

    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof LocaleString) {
            return ((LocaleString) value).getLocaleValue();
        }
        return value;
    }

    private static boolean truth(Object value) {
        return value instanceof Boolean ? (Boolean) value : "1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString());
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + " " + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value));
        for (Object[] link : chain) {
            text.insert(0, "(").append(") ").append(link[0]).append(" (").append(link[1]).append(")");
        }
        return text.toString();
    }
}
