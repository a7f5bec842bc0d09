/*
 * Stand-in for the host platform's database: one in-memory store of rows keyed by form id,
 * behind the servicehelper and ORM stand-ins. Rows keep a reference as the referenced id and an
 * entry as a list of rows with their own ids; loaded objects are copies, a reference loaded as the
 * referenced object and an entry as a collection.
 */
package kd.bos.orm;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;

/**
 * Unlike a database, the rows live only in a static map inside this JVM. They are gone when the
 * JVM stops, and `clear` empties them at once. Each `save` or `delete` takes effect immediately,
 * with no transaction to roll it back.
 */
public class DataStore {

    private static final Map<String, Map<Long, Map<String, Object>>> ROWS = new LinkedHashMap<>();

    public static synchronized void clear() {
        ROWS.clear();
    }

    private static Map<Long, Map<String, Object>> table(String formId) {
        EntityMetadataCache.getDataEntityType(formId);
        return ROWS.computeIfAbsent(formId, k -> new LinkedHashMap<>());
    }

    public static DynamicObject newObject(String formId) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(formId);
        DynamicObject obj = new DynamicObject(type);
        obj.set("id", null);
        for (String field : type.getFields().keySet()) {
            obj.set(field, null);
        }
        for (String entry : type.getEntries().keySet()) {
            obj.set(entry, new DynamicObjectCollection());
        }
        return obj;
    }

    public static synchronized DynamicObject load(String formId, Object id) {
        Map<String, Object> row = id == null ? null : table(formId).get(toLong(id));
        return row == null ? null : toObject(formId, row);
    }

    public static synchronized List<DynamicObject> find(String formId, QFilter[] filters, String orderBy) {
        List<DynamicObject> found = new ArrayList<>();
        for (Map<String, Object> row : table(formId).values()) {
            DynamicObject obj = toObject(formId, row);
            if (QFilter.test(filters, obj)) {
                found.add(obj);
            }
        }
        sort(found, orderBy);
        return found;
    }

    /** Flat rows keyed by the selected field strings; one row per entry row when an entry field is selected. */
    public static List<DynamicObject> query(String formId, String selectFields, QFilter[] filters, String orderBy) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(formId);
        List<String> fields = new ArrayList<>();
        String entry = null;
        for (String field : selectFields.split(",")) {
            String name = field.trim();
            if (name.isEmpty()) {
                continue;
            }
            fields.add(name);
            String head = name.split("\\.")[0];
            if (entry == null && type.getEntries().containsKey(head)) {
                entry = head;
            }
        }
        List<DynamicObject> views = new ArrayList<>();
        for (DynamicObject obj : find(formId, null, null)) {
            DynamicObjectCollection entryRows = entry == null ? null : (DynamicObjectCollection) obj.get(entry);
            if (entryRows == null || entryRows.isEmpty()) {
                views.add(obj);
            } else {
                for (DynamicObject entryRow : entryRows) {
                    DynamicObject view = new DynamicObject(obj.getDataEntityType());
                    view.getValues().putAll(obj.getValues());
                    view.set(entry, new DynamicObjectCollection(List.of(entryRow)));
                    views.add(view);
                }
            }
        }
        views.removeIf(view -> !QFilter.test(filters, view));
        // Sorted before the projection, so that the order may name fields that are not selected.
        sort(views, orderBy);
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject view : views) {
            DynamicObject row = new DynamicObject(null);
            for (String field : fields) {
                row.set(field, first(view, field));
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * The object that a map of values describes: the stored row of its id updated with them, or a
     * new object; an entry is a list of row maps, each row matched by its id or new.
     */
    public static DynamicObject fromMap(String formId, Map<String, Object> values) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(formId);
        DynamicObject obj = values.get("id") == null ? null : load(formId, values.get("id"));
        if (obj == null) {
            obj = newObject(formId);
            obj.set("id", values.get("id"));
        }
        for (Map.Entry<String, Object> value : values.entrySet()) {
            String name = value.getKey();
            if (type.getEntries().containsKey(name)) {
                DynamicObjectCollection entryRows = new DynamicObjectCollection();
                for (Map<String, Object> rawEntryRow : (List<Map<String, Object>>) value.getValue()) {
                    DynamicObject entryRow = new DynamicObject(null);
                    entryRow.set("id", rawEntryRow.get("id"));
                    for (Map.Entry<String, Object> entryValue : rawEntryRow.entrySet()) {
                        if (!"id".equals(entryValue.getKey())) {
                            entryRow.set(entryValue.getKey(), convert(field(type.getEntries().get(name), entryValue.getKey(), type), entryValue.getValue()));
                        }
                    }
                    entryRows.add(entryRow);
                }
                obj.set(name, entryRows);
            } else if (!"id".equals(name)) {
                obj.set(name, convert(field(type.getFields(), name, type), value.getValue()));
            }
        }
        return obj;
    }

    /** Inserts or updates the object (a new one gets an id), its references and entry rows included. */
    public static synchronized void save(DynamicObject obj) {
        MainEntityType type = obj.getDataEntityType();
        Map<String, Object> row = new LinkedHashMap<>();
        if (obj.getPkValue() == null || toLong(obj.getPkValue()) == 0L) {
            obj.set("id", DB.genLongId(type.getName()));
        }
        row.put("id", toLong(obj.getPkValue()));
        for (Map.Entry<String, Object> value : obj.getValues().entrySet()) {
            String name = value.getKey();
            if ("id".equals(name)) {
                continue;
            }
            if (type.getEntries().containsKey(name)) {
                List<Map<String, Object>> entryRows = new ArrayList<>();
                for (DynamicObject entryRow : (List<DynamicObject>) value.getValue()) {
                    if (entryRow.getPkValue() == null || toLong(entryRow.getPkValue()) == 0L) {
                        entryRow.set("id", DB.genLongId(type.getName() + "." + name));
                    }
                    Map<String, Object> rawEntryRow = new LinkedHashMap<>();
                    rawEntryRow.put("id", toLong(entryRow.getPkValue()));
                    for (Map.Entry<String, Object> entryValue : entryRow.getValues().entrySet()) {
                        if (!"id".equals(entryValue.getKey())) {
                            rawEntryRow.put(entryValue.getKey(),
                                convert(field(type.getEntries().get(name), entryValue.getKey(), type), entryValue.getValue()));
                        }
                    }
                    entryRows.add(rawEntryRow);
                }
                row.put(name, entryRows);
            } else {
                row.put(name, convert(field(type.getFields(), name, type), value.getValue()));
            }
        }
        table(type.getName()).put(toLong(row.get("id")), row);
    }

    public static synchronized boolean delete(String formId, Object id) {
        return table(formId).remove(toLong(id)) != null;
    }

    private static String field(Map<String, String> fields, String name, MainEntityType type) {
        if (!fields.containsKey(name)) {
            throw new KDException("property " + name + " does not exist in " + type.getName());
        }
        return fields.get(name);
    }

    /**
     * A value of a field type as the store keeps it; a reference is given as an id, an object, or a
     * map naming the row by id or number.
     */
    public static Object convert(String fieldType, Object value) {
        if (value == null || "".equals(value) && !"text".equals(fieldType)) {
            return null;
        }
        String refForm = MainEntityType.referencedForm(fieldType);
        if (refForm != null) {
            if (value instanceof DynamicObject) {
                return toLong(((DynamicObject) value).getPkValue());
            }
            if (value instanceof Map) {
                Map<?, ?> ref = (Map<?, ?>) value;
                if (ref.get("id") != null) {
                    return toLong(ref.get("id"));
                }
                List<DynamicObject> found = find(refForm, new QFilter[] {new QFilter("number", "=", ref.get("number"))}, null);
                if (found.isEmpty()) {
                    throw new KDException(refForm + " with number " + ref.get("number") + " does not exist");
                }
                return toLong(found.get(0).getPkValue());
            }
            return toLong(value);
        }
        switch (fieldType) {
            case "integer":
                return new BigDecimal(String.valueOf(value)).intValueExact();
            case "long":
                return toLong(value);
            case "decimal":
                return new BigDecimal(String.valueOf(value));
            case "boolean":
                return value instanceof Boolean ? value : Boolean.parseBoolean(String.valueOf(value));
            default:
                return value;
        }
    }

    private static DynamicObject toObject(String formId, Map<String, Object> row) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(formId);
        DynamicObject obj = new DynamicObject(type);
        obj.set("id", row.get("id"));
        fill(obj, type.getFields(), row);
        for (Map.Entry<String, Map<String, String>> entry : type.getEntries().entrySet()) {
            DynamicObjectCollection entryRows = new DynamicObjectCollection();
            Object rawRows = row.get(entry.getKey());
            if (rawRows != null) {
                for (Map<String, Object> rawEntryRow : (List<Map<String, Object>>) rawRows) {
                    DynamicObject entryRow = new DynamicObject(null);
                    entryRow.set("id", rawEntryRow.get("id"));
                    fill(entryRow, entry.getValue(), rawEntryRow);
                    entryRows.add(entryRow);
                }
            }
            obj.set(entry.getKey(), entryRows);
        }
        return obj;
    }

    private static void fill(DynamicObject obj, Map<String, String> fields, Map<String, Object> row) {
        for (Map.Entry<String, String> field : fields.entrySet()) {
            Object value = row.get(field.getKey());
            String refForm = MainEntityType.referencedForm(field.getValue());
            obj.set(field.getKey(), refForm != null && value != null ? load(refForm, value) : value);
        }
    }

    public static void sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> comparator = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            String field = words[0];
            Comparator<DynamicObject> next = (a, b) -> compare(first(a, field), first(b, field));
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                next = next.reversed();
            }
            comparator = comparator == null ? next : comparator.thenComparing(next);
        }
        rows.sort(comparator);
    }

    private static Object first(DynamicObject obj, String field) {
        List<Object> found = new ArrayList<>();
        QFilter.values(obj, field.split("\\."), 0, found);
        Object value = found.isEmpty() ? null : found.get(0);
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        return a instanceof Comparable && a.getClass() == b.getClass() ? ((Comparable) a).compareTo(b)
            : a.toString().compareTo(b.toString());
    }

    public static long toLong(Object id) {
        return id instanceof Number ? ((Number) id).longValue() : Long.parseLong(String.valueOf(id));
    }
}
