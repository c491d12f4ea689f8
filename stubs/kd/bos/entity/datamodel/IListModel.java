// Stand-in for the Kingdee Cosmic interface kd.bos.entity.datamodel.IListModel: the model of a list.
package kd.bos.entity.datamodel;

import kd.bos.entity.MainEntityType;

public interface IListModel {
    MainEntityType getDataEntityType();
}
