// Stand-in for the Kingdee Cosmic class kd.bos.metadata.botp.DesignWriteBackRuleMeta: BOTP write-back rule design metadata.
package kd.bos.metadata.botp;

public class DesignWriteBackRuleMeta {

    private String bizappId;

    public String getBizappId() {
        return bizappId;
    }

    public void setBizappId(String bizappId) {
        this.bizappId = bizappId;
    }
}
