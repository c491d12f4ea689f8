// Stand-in for the Kingdee Cosmic class kd.bos.metadata.botp.DesignConvertRuleMeta: BOTP conversion rule design metadata.
package kd.bos.metadata.botp;

public class DesignConvertRuleMeta {

    private String bizappId;

    public String getBizappId() {
        return bizappId;
    }

    public void setBizappId(String bizappId) {
        this.bizappId = bizappId;
    }
}
