// Stand-in for the Kingdee Cosmic class kd.bos.form.operate.AbstractOperate: an operation started from a form or list.
package kd.bos.form.operate;

public class AbstractOperate {
    private final String operateKey;

    public AbstractOperate(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }
}
