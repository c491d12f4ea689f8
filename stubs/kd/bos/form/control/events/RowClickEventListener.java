// Stand-in for the Kingdee Cosmic interface kd.bos.form.control.events.RowClickEventListener: hears entryRowClick events.
package kd.bos.form.control.events;

public interface RowClickEventListener {
    default void entryRowClick(RowClickEvent e) {
    }
}
