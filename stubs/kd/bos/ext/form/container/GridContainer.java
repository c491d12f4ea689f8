// Stand-in for the Kingdee Cosmic class kd.bos.ext.form.container.GridContainer: the grid of cards on a workbench page.
package kd.bos.ext.form.container;

import kd.bos.form.container.Container;
import kd.bos.standin.FormView;

public class GridContainer extends Container {

    /** Renders the cards again: each card shown in this container is opened afresh, as the page first opened it. */
    public void triggerContainer() {
        ((FormView) getView()).showAgainIn(getKey());
    }
}
