// Stand-in engine: the one embedded H2 database in memory that holds every entity's tables.
package kd.bos.standin;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;

public class Store {
    private static final AtomicLong IDS = new AtomicLong(1_000_000L);
    private static Connection connection;
    private static int txDepth;
    private static boolean rollback;

    public static synchronized Connection conn() {
        if (connection == null) {
            try {
                connection = DriverManager.getConnection("jdbc:h2:mem:cosmic;DB_CLOSE_DELAY=-1", "sa", "");
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
            createAll();
        }
        return connection;
    }

    /** Drops every table and creates the tables of every entity again, empty. */
    public static synchronized void reset() {
        update("DROP ALL OBJECTS");
        txDepth = 0;
        rollback = false;
        createAll();
    }

    private static void createAll() {
        for (String number : Meta.all()) {
            if (Meta.get(number).view == null) {
                create(Meta.get(number).entity);
            }
        }
        for (String number : Meta.all()) {
            Meta meta = Meta.get(number);
            if (meta.view != null) {
                update("CREATE VIEW IF NOT EXISTS " + meta.entity.getTable() + " AS " + meta.view);
            }
        }
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    private static void create(MainEntityType type) {
        for (EntityType table : type.getAllEntities().values()) {
            if (table.getTable() == null) {
                continue;
            }
            StringJoiner cols = new StringJoiner(", ");
            StringJoiner langCols = new StringJoiner(", ");
            cols.add(table.pkColumn() + " BIGINT PRIMARY KEY");
            if (table.getParent() != null) {
                cols.add(table.getParent().pkColumn() + " BIGINT").add("FSEQ INT");
            }
            for (Object f : table.getFields().values()) {
                Field field = (Field) f;
                (("mltext".equals(field.type)) ? langCols : cols).add(field.column + " " + sqlType(field.type));
            }
            update("CREATE TABLE IF NOT EXISTS " + table.getTable() + " (" + cols + ")");
            if (langCols.length() > 0) {
                update("CREATE TABLE IF NOT EXISTS " + table.getTable() + "_L (FPKID VARCHAR(36) PRIMARY KEY, FID BIGINT, "
                        + "FLOCALEID VARCHAR(10), " + langCols + ")");
            }
        }
    }

    private static String sqlType(String type) {
        switch (type) {
            case "longtext":
                return "CLOB";
            case "int":
                return "INT DEFAULT 0";
            case "long":
            case "basedata":
                return "BIGINT DEFAULT 0";
            case "decimal":
                return "DECIMAL(23,10) DEFAULT 0";
            case "boolean":
                return "CHAR(1) DEFAULT '0'";
            case "date":
                return "TIMESTAMP";
            default:
                return "VARCHAR(4000)";
        }
    }

    public static int update(String sql, Object... params) {
        try (PreparedStatement ps = conn().prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
        }
    }

    public static void batch(String sql, List<Object[]> rows) {
        for (Object[] row : rows) {
            update(sql, row);
        }
    }

    /** Rows as maps of upper-case column name to value. */
    public static List<Map<String, Object>> query(String sql, Object... params) {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (PreparedStatement ps = conn().prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        Object value = rs.getObject(i);
                        if (value instanceof java.sql.Clob) {
                            java.sql.Clob clob = (java.sql.Clob) value;
                            value = clob.getSubString(1, (int) clob.length());
                        }
                        row.put(md.getColumnLabel(i).toUpperCase(), value);
                    }
                    rows.add(row);
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
        }
        return rows;
    }

    public static synchronized void begin() {
        try {
            if (txDepth++ == 0) {
                rollback = false;
                conn().setAutoCommit(false);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void markRollback() {
        rollback = true;
    }

    public static synchronized void end() {
        try {
            if (txDepth > 0 && --txDepth == 0) {
                if (rollback) {
                    conn().rollback();
                } else {
                    conn().commit();
                }
                conn().setAutoCommit(true);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
