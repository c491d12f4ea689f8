// Stand-in for the Kingdee Cosmic enum kd.bos.lang.Lang: languages and the current one.
package kd.bos.lang;

public enum Lang {
    zh_CN, en_US, zh_TW;

    private static volatile Lang current = zh_CN;

    public static Lang get() {
        return current;
    }

    public static void set(Lang lang) {
        current = lang;
    }
}
