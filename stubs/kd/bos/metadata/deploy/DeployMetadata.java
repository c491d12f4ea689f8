// Stand-in for the Kingdee Cosmic class kd.bos.metadata.deploy.DeployMetadata: deployable metadata package.
package kd.bos.metadata.deploy;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.serialization.DcBinder;

public class DeployMetadata {

    private final List<Object> designMetas = new ArrayList<>();
    private String bizappId;

    public static DcBinder getDCBinder() {
        return new DcBinder();
    }

    public List<Object> getDesignMetas() {
        return designMetas;
    }

    public String getBizappId() {
        return bizappId;
    }

    public void setBizappId(String bizappId) {
        this.bizappId = bizappId;
    }
}
