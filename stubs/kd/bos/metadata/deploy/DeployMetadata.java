// Stand-in for the Kingdee Cosmic class kd.bos.metadata.deploy.DeployMetadata: deployable metadata package.
package kd.bos.metadata.deploy;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.metadata.botp.DesignConvertRuleMeta;
import kd.bos.metadata.botp.DesignWriteBackRuleMeta;

public class DeployMetadata {

    private final List<Object> designMetas = new ArrayList<>();
    private String bizappId;

    public static DcBinder getDCBinder() {
        return new DcBinder(DeployMetadata.class, DesignConvertRuleMeta.class, DesignWriteBackRuleMeta.class);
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
