// Stand-in for the Kingdee Cosmic class kd.bos.form.field.BasedataEdit: the editor of a base-data field, with its F7.
package kd.bos.form.field;

import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectListener;

public class BasedataEdit extends Control {
    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        addListener(listener);
    }
}
