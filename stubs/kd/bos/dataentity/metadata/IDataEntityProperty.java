// Stand-in for the Kingdee Cosmic interface kd.bos.dataentity.metadata.IDataEntityProperty: a field of an entity.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();
}
