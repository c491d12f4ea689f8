// Stand-in for the Kingdee Cosmic class kd.bos.form.control.Control: base of every control on a form.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;

public class Control {
    private String key;
    private IFormView view;
    private final List<Object> listeners = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public void addListener(Object listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** The registered listeners of one kind, for the engine to notify. */
    public <T> List<T> listeners(Class<T> kind) {
        List<T> result = new ArrayList<>();
        for (Object listener : listeners) {
            if (kind.isInstance(listener)) {
                result.add(kind.cast(listener));
            }
        }
        return result;
    }
}
