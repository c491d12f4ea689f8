// Stand-in for the Kingdee Cosmic class kd.bos.ext.form.container.GridContainer: the grid of cards on a workbench page.
package kd.bos.ext.form.container;

import kd.bos.form.container.Container;

public class GridContainer extends Container {
    private int triggered;

    public void triggerContainer() {
        triggered++;
    }

    /** How often the cards were asked to render again. */
    public int getTriggered() {
        return triggered;
    }
}
