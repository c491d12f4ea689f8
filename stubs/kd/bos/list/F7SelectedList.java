// Stand-in for the Kingdee Cosmic class kd.bos.list.F7SelectedList: the panel of rows picked in a multi-select F7 list.
package kd.bos.list;

import kd.bos.form.control.Control;

public class F7SelectedList extends Control {
}
