// Stand-in engine: the host form ide_pictureselector's part: OK returns {"value": the icon the user picked} and closes.
package kd.bos.standin;

import java.util.Collections;
import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;

public class PictureSelectorPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        addClickListeners("btnok");
    }

    @Override
    public void click(EventObject e) {
        getView().returnDataToParent(Collections.singletonMap("value", getModel().getValue("icon")));
        getView().close();
    }
}
