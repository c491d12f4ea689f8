/*
 * Two menu types, each tied to the string code that getCode returns.
 */
package kd.mpscmm.msbd.workbench.enums;

/**
 * 菜单类型：页面菜单打开表单，链接菜单打开网址
 */
public enum MenuTypeEnum {
    PAGE("0"),
    LINK("1");

    private final String code;

    MenuTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
