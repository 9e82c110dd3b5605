package kd.bos.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the platform's data service: rows kept in memory by entity; a null filter matches all.
 */
public class DataService {
    private static final Map<String, List<DynamicObject>> ROWS = new HashMap<>();

    public static List<DynamicObject> load(String entityName, QFilter... filters) {
        return rows(entityName).stream().filter(row -> matches(row, filters)).map(DynamicObject::new).collect(Collectors.toList());
    }

    /** Replaces the row of the same id, else adds. */
    public static void save(List<DynamicObject> rows) {
        for (DynamicObject row : rows) {
            List<DynamicObject> stored = rows(row.getEntityName());
            stored.removeIf(old -> row.get("id") != null && row.get("id").equals(old.get("id")));
            stored.add(new DynamicObject(row));
        }
    }

    public static void delete(String entityName, QFilter... filters) {
        rows(entityName).removeIf(row -> matches(row, filters));
    }

    private static List<DynamicObject> rows(String entityName) {
        return ROWS.computeIfAbsent(entityName, name -> new ArrayList<>());
    }

    private static boolean matches(DynamicObject row, QFilter[] filters) {
        return Arrays.stream(filters).allMatch(filter -> filter == null || filter.test(row));
    }
}
