// Stand-in for the Kingdee Cosmic class kd.bos.sqlscript.PreInsDataScriptBuilder: builds pre-insert data scripts.
package kd.bos.sqlscript;

import java.util.Map;

import kd.bos.db.DBRoute;

public class PreInsDataScriptBuilder {

    public Map<String, Object> genInsertSQLScript(DBRoute dbRoute, String tableName, String fields, String where,
            Object a, Object b) {
        throw new UnsupportedOperationException("stand-in: PreInsDataScriptBuilder.genInsertSQLScript not wired yet");
    }
}
