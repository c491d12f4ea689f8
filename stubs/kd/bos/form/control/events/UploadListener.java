// Stand-in for the Kingdee Cosmic interface kd.bos.form.control.events.UploadListener: hears uploads and removals of files.
package kd.bos.form.control.events;

public interface UploadListener {
    default void upload(UploadEvent evt) {
    }

    default void remove(UploadEvent evt) {
    }
}
