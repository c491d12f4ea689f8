// Stand-in engine: reads and writes entity rows in the store, evaluates QFilters over property paths, flattens queries.
package kd.bos.standin;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/**
 * Reads every stored row of an entity, with its multilingual _L rows and entry rows, into
 * DynamicObjects and tests QFilters on them in memory, so filtering, sorting and top are applied
 * in Java rather than in the database as the platform does. Saving deletes the object's stored
 * rows, entries included, and inserts them again, giving new ids only to rows whose id is null or
 * zero.
 */
public class Orm {
    /** The row type of query results: no fields, any key. */
    public static final EntityType ROW = new EntityType("queryrow", null, null);

    public static DynamicObject loadById(MainEntityType type, Object id) {
        if (type.getTable() == null) {
            return null;
        }
        List<Map<String, Object>> rows = Store.query("SELECT * FROM " + type.getTable() + " WHERE FID = ?", id);
        return rows.isEmpty() ? null : read(type, rows.get(0));
    }

    /** Objects whose header, or any entry row, passes every filter, sorted and cut to top (top < 0: all). */
    public static List<DynamicObject> load(MainEntityType type, QFilter[] filters, String orderBy, int top) {
        List<Pair> pairs = new ArrayList<>();
        for (DynamicObject obj : loadAll(type)) {
            if (test(filters, obj, Collections.emptyMap())) {
                pairs.add(new Pair(obj, Collections.emptyMap()));
            }
        }
        List<DynamicObject> result = new ArrayList<>();
        for (Pair pair : sortAndCut(pairs, orderBy, top)) {
            result.add(pair.obj);
        }
        return result;
    }

    /** One flat row per header, or per entry row when the fields or filters name an entry; keyed by the selected names. */
    public static DynamicObjectCollection query(MainEntityType type, String selectFields, QFilter[] filters, String orderBy, int top) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String field : selectFields.split(",")) {
            String[] parts = field.trim().split("\\s+(?i:as)\\s+");
            if (!parts[0].isEmpty()) {
                fields.put(parts.length > 1 ? parts[1] : parts[0], parts[0]);
            }
        }
        Set<String> paths = new LinkedHashSet<>(fields.values());
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            if (filter != null) {
                paths.addAll(filter.properties());
            }
        }
        Set<String> entries = new LinkedHashSet<>();
        for (String path : paths) {
            String head = path.split("\\.")[0];
            if (type.entry(head) != null) {
                entries.add(head);
            }
        }
        List<Pair> pairs = new ArrayList<>();
        for (DynamicObject obj : loadAll(type)) {
            for (Map<String, DynamicObject> ctx : contexts(obj, new ArrayList<>(entries))) {
                if (test(filters, obj, ctx)) {
                    pairs.add(new Pair(obj, ctx));
                }
            }
        }
        DynamicObjectCollection result = new DynamicObjectCollection(ROW, null);
        for (Pair pair : sortAndCut(pairs, orderBy, top)) {
            DynamicObject row = result.addNew();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                row.set(field.getKey(), flat(values(pair.obj, field.getValue(), pair.ctx).get(0)));
            }
        }
        return result;
    }

    private static Object flat(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        return value instanceof LocaleString ? ((LocaleString) value).getLocaleValue() : value;
    }

    private static List<Map<String, DynamicObject>> contexts(DynamicObject obj, List<String> entries) {
        List<Map<String, DynamicObject>> result = new ArrayList<>();
        result.add(new HashMap<>());
        for (String entry : entries) {
            List<Map<String, DynamicObject>> next = new ArrayList<>();
            for (Map<String, DynamicObject> ctx : result) {
                List<DynamicObject> rows = new ArrayList<>(obj.getDynamicObjectCollection(entry));
                if (rows.isEmpty()) {
                    rows.add(null);
                }
                for (DynamicObject row : rows) {
                    Map<String, DynamicObject> copy = new HashMap<>(ctx);
                    copy.put(entry, row);
                    next.add(copy);
                }
            }
            result = next;
        }
        return result;
    }

    private static boolean test(QFilter[] filters, DynamicObject obj, Map<String, DynamicObject> ctx) {
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            if (filter != null && !filter.test(path -> values(obj, path, ctx))) {
                return false;
            }
        }
        return true;
    }

    /** Every value the dotted path reaches from obj; an entry named in ctx stands for its current row. */
    public static List<Object> values(DynamicObject obj, String path, Map<String, DynamicObject> ctx) {
        List<Object> current = Collections.singletonList(obj);
        for (String segment : path.trim().split("\\.")) {
            List<Object> next = new ArrayList<>();
            for (Object item : current) {
                if (!(item instanceof DynamicObject)) {
                    next.add(null);
                } else if (((DynamicObject) item).getDataEntityType().entry(segment) != null) {
                    if (ctx.containsKey(segment)) {
                        next.add(ctx.get(segment));
                    } else {
                        next.addAll(((DynamicObject) item).getDynamicObjectCollection(segment));
                    }
                } else {
                    next.add(((DynamicObject) item).get(segment));
                }
            }
            current = next;
        }
        return current.isEmpty() ? Collections.singletonList(null) : current;
    }

    private static List<Pair> sortAndCut(List<Pair> pairs, String orderBy, int top) {
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<Pair> order = null;
            for (String part : orderBy.split(",")) {
                String[] words = part.trim().split("\\s+");
                Comparator<Pair> one = Comparator.comparing(p -> key(flat(values(p.obj, words[0], p.ctx).get(0))),
                        Comparator.nullsFirst(Comparator.naturalOrder()));
                if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                    one = one.reversed();
                }
                order = order == null ? one : order.thenComparing(one);
            }
            pairs.sort(order);
        }
        return top >= 0 && pairs.size() > top ? pairs.subList(0, top) : pairs;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Comparable key(Object value) {
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        return value == null ? null : value instanceof Comparable ? (Comparable) value : value.toString();
    }

    private static List<DynamicObject> loadAll(MainEntityType type) {
        List<DynamicObject> result = new ArrayList<>();
        if (type.getTable() != null) {
            for (Map<String, Object> row : Store.query("SELECT * FROM " + type.getTable() + " ORDER BY FID")) {
                result.add(read(type, row));
            }
        }
        return result;
    }

    private static DynamicObject read(EntityType type, Map<String, Object> row) {
        DynamicObject obj = new DynamicObject(type);
        Object pk = row.get(type.pkColumn());
        obj.set("id", pk);
        if (row.containsKey("FSEQ")) {
            obj.set("seq", row.get("FSEQ"));
        }
        boolean hasLang = false;
        for (Object f : type.getFields().values()) {
            Field field = (Field) f;
            if ("mltext".equals(field.type)) {
                hasLang = true;
                obj.set(field.key, new OrmLocaleValue());
            } else {
                obj.set(field.key, fromColumn(field.type, row.get(field.column.toUpperCase())));
            }
        }
        if (hasLang) {
            for (Map<String, Object> lang : Store.query("SELECT * FROM " + type.getTable() + "_L WHERE FID = ?", pk)) {
                for (Object f : type.getFields().values()) {
                    Field field = (Field) f;
                    Object text = lang.get(field.column.toUpperCase());
                    if ("mltext".equals(field.type) && text != null) {
                        ((OrmLocaleValue) obj.get(field.key)).put((String) lang.get("FLOCALEID"), text.toString());
                    }
                }
            }
        }
        for (EntityType entry : type.getEntries()) {
            DynamicObjectCollection rows = obj.getDynamicObjectCollection(entry.getName());
            for (Map<String, Object> entryRow : Store.query("SELECT * FROM " + entry.getTable() + " WHERE "
                    + type.pkColumn() + " = ? ORDER BY FSEQ", pk)) {
                rows.add(read(entry, entryRow));
            }
        }
        return obj;
    }

    private static Object fromColumn(String fieldType, Object value) {
        if ("boolean".equals(fieldType)) {
            return value != null && "1".equals(value.toString().trim());
        }
        if ("basedata".equals(fieldType)) {
            return value == null || ((Number) value).longValue() == 0L ? null : ((Number) value).longValue();
        }
        return value instanceof Timestamp ? new Date(((Timestamp) value).getTime()) : value;
    }

    public static void save(DynamicObject obj) {
        EntityType type = obj.getDataEntityType();
        if (obj.getPkValue() == null || Long.parseLong(obj.getPkValue().toString()) == 0L) {
            obj.set("id", Store.newId());
        }
        delete(type, obj.getPkValue());
        insert(type, obj, null, 0);
    }

    public static void delete(EntityType type, Object pk) {
        for (EntityType entry : type.getEntries()) {
            for (Map<String, Object> row : Store.query("SELECT " + entry.pkColumn() + " FROM " + entry.getTable() + " WHERE "
                    + type.pkColumn() + " = ?", pk)) {
                delete(entry, row.get(entry.pkColumn()));
            }
        }
        if (hasLang(type)) {
            Store.update("DELETE FROM " + type.getTable() + "_L WHERE FID = ?", pk);
        }
        Store.update("DELETE FROM " + type.getTable() + " WHERE " + type.pkColumn() + " = ?", pk);
    }

    private static boolean hasLang(EntityType type) {
        for (Object f : type.getFields().values()) {
            if ("mltext".equals(((Field) f).type)) {
                return true;
            }
        }
        return false;
    }

    private static void insert(EntityType type, DynamicObject obj, Object parentPk, int seq) {
        StringJoiner cols = new StringJoiner(", ");
        List<Object> params = new ArrayList<>();
        cols.add(type.pkColumn());
        params.add(obj.getPkValue());
        if (type.getParent() != null) {
            cols.add(type.getParent().pkColumn()).add("FSEQ");
            params.add(parentPk);
            params.add(seq);
        }
        Map<String, Map<String, String>> langs = new LinkedHashMap<>();
        for (Object f : type.getFields().values()) {
            Field field = (Field) f;
            Object value = obj.raw(field.key);
            if ("mltext".equals(field.type)) {
                LocaleString text = value instanceof LocaleString ? (LocaleString) value : new LocaleString(value == null ? null : value.toString());
                for (Map.Entry<String, String> lang : text.entrySet()) {
                    langs.computeIfAbsent(lang.getKey(), k -> new LinkedHashMap<>()).put(field.column, lang.getValue());
                }
            } else {
                cols.add(field.column);
                params.add(toColumn(field.type, value));
            }
        }
        Store.update("INSERT INTO " + type.getTable() + " (" + cols + ") VALUES (" + marks(params.size()) + ")", params.toArray());
        for (Map.Entry<String, Map<String, String>> lang : langs.entrySet()) {
            List<Object> langParams = new ArrayList<>();
            langParams.add(UUID.randomUUID().toString());
            langParams.add(obj.getPkValue());
            langParams.add(lang.getKey());
            langParams.addAll(lang.getValue().values());
            Store.update("INSERT INTO " + type.getTable() + "_L (FPKID, FID, FLOCALEID, " + String.join(", ", lang.getValue().keySet())
                    + ") VALUES (" + marks(langParams.size()) + ")", langParams.toArray());
        }
        for (EntityType entry : type.getEntries()) {
            int index = 0;
            for (DynamicObject row : obj.getDynamicObjectCollection(entry.getName())) {
                if (row.getPkValue() == null || Long.parseLong(row.getPkValue().toString()) == 0L) {
                    row.set("id", Store.newId());
                }
                row.set("seq", ++index);
                insert(entry, row, obj.getPkValue(), index);
            }
        }
    }

    private static String marks(int count) {
        return String.join(", ", Collections.nCopies(count, "?"));
    }

    private static Object toColumn(String fieldType, Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof LocaleString) {
            return ((LocaleString) value).getLocaleValue();
        }
        if ("boolean".equals(fieldType)) {
            return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString())) ? "1" : "0";
        }
        if (value == null && ("basedata".equals(fieldType) || "long".equals(fieldType) || "int".equals(fieldType) || "decimal".equals(fieldType))) {
            return 0;
        }
        return value instanceof Date ? new Timestamp(((Date) value).getTime()) : value;
    }

    private static final class Pair {
        final DynamicObject obj;
        final Map<String, DynamicObject> ctx;

        Pair(DynamicObject obj, Map<String, DynamicObject> ctx) {
            this.obj = obj;
            this.ctx = ctx;
        }
    }
}
