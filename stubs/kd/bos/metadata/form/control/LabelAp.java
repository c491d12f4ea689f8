// Stand-in for the Kingdee Cosmic class kd.bos.metadata.form.control.LabelAp: label control design.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp {
    public void setTextAlign(String textAlign) {
        set("textAlign", textAlign);
    }

    public void setAutoTextWrap(boolean autoTextWrap) {
        set("autoTextWrap", autoTextWrap);
    }

    public void setLineHeight(String lineHeight) {
        set("lineHeight", lineHeight);
    }

    public void setShrink(int shrink) {
        set("shrink", shrink);
    }

    public void setFontSize(int fontSize) {
        set("fontSize", fontSize);
    }
}
