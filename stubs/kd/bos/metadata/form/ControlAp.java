// Stand-in for the Kingdee Cosmic class kd.bos.metadata.form.ControlAp: base of control designs, turned into plain maps.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public abstract class ControlAp {
    private final Map<String, Object> props = new LinkedHashMap<>();

    protected void set(String property, Object value) {
        props.put(property, value);
    }

    public String getKey() {
        return (String) props.get("key");
    }

    public void setKey(String key) {
        set("key", key);
    }

    public void setName(LocaleString name) {
        set("name", name);
    }

    public void setWidth(LocaleString width) {
        set("width", width);
    }

    public void setHeight(LocaleString height) {
        set("height", height);
    }

    public Style getStyle() {
        return (Style) props.get("style");
    }

    public void setStyle(Style style) {
        set("style", style);
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("type", getClass().getSimpleName().replaceFirst("Ap$", ""));
        for (Map.Entry<String, Object> e : props.entrySet()) {
            Object value = e.getValue();
            if (value instanceof LocaleString) {
                value = ((LocaleString) value).getLocaleValue();
            } else if (value instanceof Style) {
                value = ((Style) value).toMap();
            }
            control.put(e.getKey(), value);
        }
        return control;
    }
}
