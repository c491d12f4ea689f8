// Stand-in for the Kingdee Cosmic class kd.bos.form.control.Image: a picture on a form.
package kd.bos.form.control;

public class Image extends Control {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
