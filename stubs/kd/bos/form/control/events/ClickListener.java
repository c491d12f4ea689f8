// Stand-in for the Kingdee Cosmic interface kd.bos.form.control.events.ClickListener: hears clicks on buttons and vectors.
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {
    default void click(EventObject e) {
    }
}
