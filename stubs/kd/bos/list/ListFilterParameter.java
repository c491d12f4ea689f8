// Stand-in for the Kingdee Cosmic class kd.bos.list.ListFilterParameter: the filter of a list to be shown.
package kd.bos.list;

import kd.bos.orm.query.QFilter;

public class ListFilterParameter {
    private QFilter filter;

    public QFilter getFilter() {
        return filter;
    }

    public void setFilter(QFilter filter) {
        this.filter = filter;
    }
}
