// Stand-in for the Kingdee Cosmic class kd.bos.metadata.deploy.DeployAppMetadata: deployable application metadata package.
package kd.bos.metadata.deploy;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.metadata.devportal.DesignAppMeta;

public class DeployAppMetadata {

    private final List<Object> designMetas = new ArrayList<>();

    public static DcBinder getDCBinder() {
        return new DcBinder(DeployAppMetadata.class, DesignAppMeta.class);
    }

    public List<Object> getDesignMetas() {
        return designMetas;
    }
}
