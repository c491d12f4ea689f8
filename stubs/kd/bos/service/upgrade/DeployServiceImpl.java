// Stand-in for the Kingdee Cosmic class kd.bos.service.upgrade.DeployServiceImpl: runs a deployment script's SQL once; the scripts run are kept by name, version and app.
package kd.bos.service.upgrade;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.standin.Host;
import kd.bos.standin.Store;

public class DeployServiceImpl implements DeployService {
    private static final Set<String> EXECUTED = new HashSet<>();

    static {
        Host.onReset(EXECUTED::clear);
    }

    /** Runs the statements in one transaction; a script already run is not run again and says so in checkinfo. */
    @Override
    public Map<String, Object> deploySql(Map<String, Object> params, List<String> sqlList) {
        Map<String, Object> result = new HashMap<>();
        String script = params.get("appname") + "/" + params.get("version") + "/" + params.get("ksqlname");
        result.put("success", Boolean.TRUE);
        if (EXECUTED.contains(script)) {
            result.put("checkinfo", String.format("脚本%s已被执行过。", script));
            return result;
        }
        Store.begin();
        try {
            for (String sql : sqlList) {
                String statement = sql.trim();
                if (statement.endsWith(";")) {
                    statement = statement.substring(0, statement.length() - 1);
                }
                if (!statement.isEmpty()) {
                    Store.update(statement);
                }
            }
            EXECUTED.add(script);
        } catch (RuntimeException e) {
            Store.markRollback();
            result.put("success", Boolean.FALSE);
            result.put("errorinfo", e.getMessage());
        } finally {
            Store.end();
        }
        return result;
    }
}
