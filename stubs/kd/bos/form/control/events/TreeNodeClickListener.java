// Stand-in for the Kingdee Cosmic interface kd.bos.form.control.events.TreeNodeClickListener: hears treeNodeClick events.
package kd.bos.form.control.events;

public interface TreeNodeClickListener {
    default void treeNodeClick(TreeNodeEvent e) {
    }
}
