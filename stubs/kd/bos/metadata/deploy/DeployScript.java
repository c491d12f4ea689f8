// Stand-in for the Kingdee Cosmic class kd.bos.metadata.deploy.DeployScript: deployable script package.
package kd.bos.metadata.deploy;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.DcBinder;

public class DeployScript {

    private final List<DynamicObject> scripts = new ArrayList<>();

    public static DcBinder getDCBinder() {
        return new DcBinder(DeployScript.class, DynamicObject.class);
    }

    public List<DynamicObject> getScripts() {
        return scripts;
    }
}
