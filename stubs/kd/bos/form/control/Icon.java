// Stand-in for the Kingdee Cosmic class kd.bos.form.control.Icon: an icon on a form.
package kd.bos.form.control;

public class Icon extends Control {
    private String iconKey;

    public String getIconKey() {
        return iconKey;
    }

    public void setIconKey(String iconKey) {
        this.iconKey = iconKey;
    }
}
