// Stand-in for the Kingdee Cosmic class kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs: an entry row was deleted.
package kd.bos.entity.datamodel.events;

public class AfterDeleteRowEventArgs {
}
