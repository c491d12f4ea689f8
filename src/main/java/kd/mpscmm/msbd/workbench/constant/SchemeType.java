/*
 * The three workbench scheme types, each holding the code stored in a scheme's schemetype field;
 * getValue supplies that code to query filters and saved schemes.
 */
package kd.mpscmm.msbd.workbench.constant;

/**
 * 工作台方案类型，值与方案的 schemetype 下拉项一致
 */
public enum SchemeType {
    /**
     * 全局方案
     */
    SysDefScheme("0"),
    /**
     * 业务组方案
     */
    GroupScheme("1"),
    /**
     * 个性化方案
     */
    UserScheme("2");

    private final String value;

    SchemeType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
