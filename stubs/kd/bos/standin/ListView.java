// Stand-in engine: an open list. It shows the entity's rows that pass the plug-ins' filters; the user selects some.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

/**
 * Loads its rows by raising only setFilter on its AbstractListPlugin plug-ins, adding the
 * parameter's list filter and reading every matching row in id order with no paging; the platform
 * raises further list events and pages the rows.
 */
public class ListView extends FormView implements IListView {
    /** The rows the list shows, in order. */
    public final List<DynamicObject> rows = new ArrayList<>();
    private final ListSelectedRowCollection selected = new ListSelectedRowCollection();

    public ListView(Meta meta, ListShowParameter parameter, FormView parent) {
        super(meta, parameter, parent);
    }

    @Override
    protected void load() {
        SetFilterEvent event = new SetFilterEvent();
        for (IFormPlugin plugin : plugins()) {
            if (plugin instanceof AbstractListPlugin) {
                ((AbstractListPlugin) plugin).setFilter(event);
            }
        }
        List<QFilter> filters = new ArrayList<>(event.getQFilters());
        filters.add(((ListShowParameter) getFormShowParameter()).getListFilterParameter().getFilter());
        rows.clear();
        rows.addAll(Orm.load(meta.entity, filters.toArray(new QFilter[0]), "id asc", -1));
    }

    /** Selects the rows of these primary keys; a key the list does not show gets row index -1. */
    public void select(Object... pkValues) {
        selected.clear();
        for (Object pk : pkValues) {
            int index = -1;
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i).getPkValue().equals(pk)) {
                    index = i;
                }
            }
            selected.add(new ListSelectedRow(pk, index));
        }
    }

    @Override
    protected List<DynamicObject> operationTargets() {
        List<DynamicObject> targets = new ArrayList<>();
        for (Object pk : selected.getPrimaryKeyValues()) {
            DynamicObject obj = Orm.loadById(meta.entity, pk);
            if (obj != null) {
                targets.add(obj);
            }
        }
        return targets;
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selected;
    }

    @Override
    public IListModel getListModel() {
        return () -> meta.entity;
    }

    @Override
    public void refresh() {
        load();
    }
}
