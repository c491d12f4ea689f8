// Stand-in for the Kingdee Cosmic class kd.bos.metadata.deploy.DeployAppMetadata: deployable application metadata package.
package kd.bos.metadata.deploy;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.serialization.DcBinder;

public class DeployAppMetadata {

    private final List<Object> designMetas = new ArrayList<>();

    public static DcBinder getDCBinder() {
        return new DcBinder();
    }

    public List<Object> getDesignMetas() {
        return designMetas;
    }
}
