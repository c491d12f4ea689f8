// Stand-in for the Kingdee Cosmic class kd.bos.form.control.EntryGrid: the grid of an entry.
package kd.bos.form.control;

import kd.bos.form.control.events.RowClickEventListener;

public class EntryGrid extends Control {
    public void addRowClickListener(RowClickEventListener listener) {
        addListener(listener);
    }
}
