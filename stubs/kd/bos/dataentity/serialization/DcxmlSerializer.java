// Stand-in for the Kingdee Cosmic class kd.bos.dataentity.serialization.DcxmlSerializer: DCXML (de)serializer.
package kd.bos.dataentity.serialization;

public class DcxmlSerializer {

    private final DcBinder binder;
    private boolean colloctionIgnorePKValue;

    public DcxmlSerializer(DcBinder binder) {
        this.binder = binder;
    }

    public void setColloctionIgnorePKValue(boolean colloctionIgnorePKValue) {
        this.colloctionIgnorePKValue = colloctionIgnorePKValue;
    }

    public Object deserializeFromString(String xml, Object unused) {
        throw new UnsupportedOperationException("stand-in: DcxmlSerializer.deserializeFromString not wired yet");
    }
}
