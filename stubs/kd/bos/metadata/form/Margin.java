// Stand-in for the Kingdee Cosmic class kd.bos.metadata.form.Margin: outer spacing of a control style.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class Margin {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void setTop(String top) {
        values.put("top", top);
    }

    public void setLeft(String left) {
        values.put("left", left);
    }

    public void setBottom(String bottom) {
        values.put("bottom", bottom);
    }

    public void setRight(String right) {
        values.put("right", right);
    }

    Map<String, Object> toMap() {
        return new LinkedHashMap<>(values);
    }
}
