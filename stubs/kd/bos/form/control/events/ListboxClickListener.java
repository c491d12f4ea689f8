// Stand-in for the Kingdee Cosmic interface kd.bos.form.control.events.ListboxClickListener: hears listboxClick events.
package kd.bos.form.control.events;

public interface ListboxClickListener {
    default void listboxClick(ListboxEvent e) {
    }
}
