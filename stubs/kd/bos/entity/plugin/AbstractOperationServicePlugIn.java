// Stand-in for the Kingdee Cosmic class kd.bos.entity.plugin.AbstractOperationServicePlugIn: base of operation plug-ins.
package kd.bos.entity.plugin;

public abstract class AbstractOperationServicePlugIn {
    public void onAddValidators(AddValidatorsEventArgs e) {
    }
}
