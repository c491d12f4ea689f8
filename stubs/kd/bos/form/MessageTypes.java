// Stand-in for the Kingdee Cosmic enum kd.bos.form.MessageTypes: kind of message box.
package kd.bos.form;

public enum MessageTypes {
    Default, Commit
}
