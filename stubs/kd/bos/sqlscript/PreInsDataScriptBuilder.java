// Stand-in for the Kingdee Cosmic class kd.bos.sqlscript.PreInsDataScriptBuilder: the pre-insert data script of a table's rows, read from the store.
package kd.bos.sqlscript;

import java.io.StringWriter;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import kd.bos.db.DBRoute;
import kd.bos.standin.Store;

public class PreInsDataScriptBuilder {

    /**
     * The rows of the table that match the where clause: "sql" holds an INSERT statement a row, the table name
     * upper-case; a row whose long-text value a SQL literal cannot hold (over 4,000 characters) is kept as xml
     * instead, under "xml" as the file "table.xml" (root attribute table, a row element a row, an element a
     * non-null column).
     */
    public Map<String, Object> genInsertSQLScript(DBRoute dbRoute, String tableName, String fields, String where,
            Object a, Object b) throws SQLException {
        Map<String, Object> result = new HashMap<>();
        StringBuilder sql = new StringBuilder();
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement("preinsdata").addAttribute("table", tableName);
        try (Statement st = Store.conn().createStatement();
             ResultSet rs = st.executeQuery("SELECT " + fields + " FROM " + tableName + " WHERE " + where)) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Element row = DocumentHelper.createElement("row");
                boolean longText = false;
                StringJoiner columns = new StringJoiner(", ");
                StringJoiner values = new StringJoiner(", ");
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    String column = md.getColumnLabel(i).toUpperCase();
                    String value = rs.getString(i);
                    columns.add(column);
                    if (value == null) {
                        values.add("NULL");
                        continue;
                    }
                    row.addElement(column).setText(value);
                    longText |= md.getColumnType(i) == Types.CLOB && value.length() > 4000;
                    boolean number = md.getColumnType(i) == Types.BIGINT || md.getColumnType(i) == Types.INTEGER
                            || md.getColumnType(i) == Types.DECIMAL;
                    values.add(number ? value : "'" + value.replace("'", "''") + "'");
                }
                if (longText) {
                    root.add(row);
                    continue;
                }
                sql.append("INSERT INTO ").append(tableName.toUpperCase()).append(" (").append(columns).append(") VALUES (")
                        .append(values).append(");\n");
            }
        }
        result.put("sql", sql.toString());
        if (!root.elements().isEmpty()) {
            StringWriter xml = new StringWriter();
            xml.write(document.asXML());
            result.put("xml", Collections.singletonMap(tableName + ".xml", xml));
        }
        return result;
    }
}
