// Stand-in for the Kingdee Cosmic class kd.bos.form.control.Vector: a clickable control.
package kd.bos.form.control;

import kd.bos.form.control.events.ClickListener;

public class Vector extends Control {
    private String fontClass;

    public void addClickListener(ClickListener listener) {
        addListener(listener);
    }

    public String getFontClass() {
        return fontClass;
    }

    public void setFontClass(String fontClass) {
        this.fontClass = fontClass;
    }
}
