// Stand-in for the Kingdee Cosmic class kd.bos.form.control.events.TreeNodeEvent: a tree node was clicked.
package kd.bos.form.control.events;

import java.util.EventObject;

public class TreeNodeEvent extends EventObject {
    public TreeNodeEvent(Object source, String parentNodeId, String nodeId) {
        super(source);
    }
}
