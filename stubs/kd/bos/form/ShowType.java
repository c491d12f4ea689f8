// Stand-in for the Kingdee Cosmic enum kd.bos.form.ShowType: how a form is opened.
package kd.bos.form;

public enum ShowType {
    Modal, NonModal, MainNewTabPage, InCurrentForm, InContainer
}
