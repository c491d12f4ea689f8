// Stand-in for the Kingdee Cosmic class kd.bos.metadata.form.control.VectorAp: vector (font icon) control design.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class VectorAp extends ControlAp {
    public void setfontClass(String fontClass) {
        set("fontClass", fontClass);
    }

    public void setFontSize(int fontSize) {
        set("fontSize", fontSize);
    }

    public void setForeColor(String foreColor) {
        set("foreColor", foreColor);
    }

    public void setAlignSelf(String alignSelf) {
        set("alignSelf", alignSelf);
    }
}
