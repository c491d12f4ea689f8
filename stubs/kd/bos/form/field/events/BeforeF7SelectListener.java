// Stand-in for the Kingdee Cosmic interface kd.bos.form.field.events.BeforeF7SelectListener: hears that an F7 list is about to open.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent evt);
}
