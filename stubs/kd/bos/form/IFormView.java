// Stand-in for the Kingdee Cosmic interface kd.bos.form.IFormView: an open form as its plug-ins see it.
package kd.bos.form;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    void showTipNotification(String msg);

    void showErrorNotification(String msg);

    void showMessage(String msg);

    void showMessage(String msg, String detail, MessageTypes type);

    void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes type,
                     ConfirmCallBackListener listener, Map<Integer, String> buttonNames);

    void showForm(FormShowParameter parameter);

    FormShowParameter getFormShowParameter();

    void setVisible(Boolean visible, String... keys);

    void setStatus(OperationStatus status);

    void updateView(String key);

    void returnDataToParent(Object data);

    void close();

    IDataModel getModel();

    <T extends Control> T getControl(String key);

    void openUrl(String url);

    IFormView getParentView();

    IFormView getMainView();

    void sendFormAction(IFormView view);

    void updateControlMetadata(String key, Map<String, Object> meta);

    String getPageId();

    IPageCache getPageCache();
}
