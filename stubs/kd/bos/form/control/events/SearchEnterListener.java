// Stand-in for the Kingdee Cosmic interface kd.bos.form.control.events.SearchEnterListener: hears search events.
package kd.bos.form.control.events;

public interface SearchEnterListener {
    default void search(SearchEnterEvent e) {
    }
}
