// Stand-in for the Kingdee Cosmic class kd.bos.entity.botp.runtime.SourceBillReport: per-source-bill push report.
package kd.bos.entity.botp.runtime;

public class SourceBillReport {

    private String rowInfo;
    private String failMessage;

    public String getRowInfo() {
        return rowInfo;
    }

    public void setRowInfo(String rowInfo) {
        this.rowInfo = rowInfo;
    }

    public String getFailMessage() {
        return failMessage;
    }

    public void setFailMessage(String failMessage) {
        this.failMessage = failMessage;
    }
}
