package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for the platform's query filter: property, compare sign ("=", "in", ">=", "<=") and value,
 * joined with and(...), tested against rows in memory.
 */
public class QFilter {
    private final String property;
    private final String compareSign;
    private final Object value;
    private final List<QFilter> andFilters = new ArrayList<>();

    public QFilter(String property, String compareSign, Object value) {
        this.property = property;
        this.compareSign = compareSign;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        andFilters.add(filter);
        return this;
    }

    public boolean test(DynamicObject row) {
        return matches(row.get(property), compareSign, value) && andFilters.stream().allMatch(filter -> filter.test(row));
    }

    @SuppressWarnings("unchecked")
    private static boolean matches(Object rowValue, String compareSign, Object value) {
        if ("in".equals(compareSign)) {
            return ((Collection<?>) value).stream().anyMatch(item -> matches(rowValue, "=", item));
        }
        if (rowValue == null || value == null) {
            return rowValue == value;
        }
        int compare = rowValue instanceof Number ? Double.compare(((Number) rowValue).doubleValue(), ((Number) value).doubleValue())
                : ((Comparable<Object>) rowValue).compareTo(value);
        return ">=".equals(compareSign) ? compare >= 0 : "<=".equals(compareSign) ? compare <= 0 : compare == 0;
    }
}
