// Stand-in for the Kingdee Cosmic enum kd.bos.bill.OperationStatus: form editing status.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
