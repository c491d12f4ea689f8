// Stand-in for the Kingdee Cosmic class kd.bos.dataentity.serialization.DcBinder: type binder for DcxmlSerializer.
package kd.bos.dataentity.serialization;

public class DcBinder {
}
