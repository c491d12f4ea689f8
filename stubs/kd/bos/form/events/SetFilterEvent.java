// Stand-in for the Kingdee Cosmic class kd.bos.form.events.SetFilterEvent: a list is about to load; plug-ins add filters.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent {
    private final List<QFilter> qFilters = new ArrayList<>();

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
