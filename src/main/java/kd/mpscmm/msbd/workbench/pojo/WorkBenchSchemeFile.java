/*
 * Carries one exported workbench scheme: the SQL file name, its SQL text and a map of named XML
 * writers.
 */
package kd.mpscmm.msbd.workbench.pojo;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * 导出的工作台方案脚本：预置数据SQL文件名、SQL内容，以及以xml保存的数据
 */
public class WorkBenchSchemeFile {

    private String fileName;

    private String sql;

    /**
     * Created empty with the object; callers fill it through getXmlMap, as there is no setter.
     */
    private Map<String, StringWriter> xmlMap = new HashMap<>();

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public Map<String, StringWriter> getXmlMap() {
        return xmlMap;
    }
}
