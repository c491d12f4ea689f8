// Stand-in for the Kingdee Cosmic class kd.bos.form.control.AttachmentPanel: a panel of uploaded files.
package kd.bos.form.control;

import kd.bos.form.control.events.UploadListener;

public class AttachmentPanel extends Control {
    public void addUploadListener(UploadListener listener) {
        addListener(listener);
    }
}
