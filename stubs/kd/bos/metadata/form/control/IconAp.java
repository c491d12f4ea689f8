// Stand-in for the Kingdee Cosmic class kd.bos.metadata.form.control.IconAp: icon control design.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class IconAp extends ControlAp {
    public void setImageKey(String imageKey) {
        set("imageKey", imageKey);
    }

    public void setRadius(String radius) {
        set("radius", radius);
    }

    public void setImageZoom(boolean imageZoom) {
        set("imageZoom", imageZoom);
    }

    public void setZIndex(int zIndex) {
        set("zIndex", zIndex);
    }
}
