// Stand-in for the Kingdee Cosmic class kd.bos.dataentity.entity.OrmLocaleValue: multi-language field value.
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {
    public OrmLocaleValue() {
    }

    public OrmLocaleValue(String value) {
        super(value);
    }
}
