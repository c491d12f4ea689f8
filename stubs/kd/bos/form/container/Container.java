// Stand-in for the Kingdee Cosmic class kd.bos.form.container.Container: a panel whose child controls can change at run time.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class Container extends Control {
    private final List<Map<String, Object>> items = new ArrayList<>();

    public void addControls(List<Map<String, Object>> controls) {
        items.addAll(controls);
    }

    public void insertControls(int index, List<Map<String, Object>> controls) {
        items.addAll(index < 0 || index > items.size() ? items.size() : index, controls);
    }

    public void deleteControls(String... keys) {
        items.removeIf(item -> Arrays.asList(keys).contains(item.get("key")));
    }

    /** The controls added at run time, as the maps they were given in. */
    public List<Map<String, Object>> getItems() {
        return items;
    }
}
