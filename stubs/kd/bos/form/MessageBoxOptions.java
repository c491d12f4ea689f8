// Stand-in for the Kingdee Cosmic enum kd.bos.form.MessageBoxOptions: buttons of a message box.
package kd.bos.form;

public enum MessageBoxOptions {
    OK, OKCancel, YesNo, YesNoCancel
}
