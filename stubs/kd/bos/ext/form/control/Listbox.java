// Stand-in for the Kingdee Cosmic class kd.bos.ext.form.control.Listbox: a list of clickable items.
package kd.bos.ext.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ListboxItem;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ListboxClickListener;

public class Listbox extends Control {
    private final List<ListboxItem> items = new ArrayList<>();

    public void addItems(List<ListboxItem> items) {
        this.items.addAll(items);
    }

    public List<ListboxItem> getItems() {
        return items;
    }

    public void addListboxClickListener(ListboxClickListener listener) {
        addListener(listener);
    }
}
