// Stand-in for the Kingdee Cosmic class kd.bos.form.control.Button: a clickable control.
package kd.bos.form.control;

import kd.bos.form.control.events.ClickListener;

public class Button extends Control {
    public void addClickListener(ClickListener listener) {
        addListener(listener);
    }
}
