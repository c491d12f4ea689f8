// Stand-in for the Kingdee Cosmic enum kd.bos.form.ConfirmTypes: kind of confirmation message.
package kd.bos.form;

public enum ConfirmTypes {
    Default, Save, Delete
}
