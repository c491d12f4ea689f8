// Stand-in for the Kingdee Cosmic interface kd.bos.list.IListView: an open list.
package kd.bos.list;

import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    ListSelectedRowCollection getSelectedRows();

    IListModel getListModel();

    void refresh();
}
