/*
 * Restricts a task list to the task domains named in the "wbTaskDomain" custom parameter, checks
 * the selected rows before the assign, close and unclose operations, and carries out assignment in
 * three steps. For assign, beforeDoOperation cancels when the selected tasks span more than one
 * org. afterDoOperation then opens the modal "msbd_select_groupanduser" form with the domain and
 * org. closedCallBack, matched by ASSIGN_ACTION, writes the returned user and group onto every
 * selected task, saves them and refreshes the list. The close and unclose checks read each task's
 * status by id, sort the results into selection order and cancel with one message listing every
 * row that fails.
 */
package kd.mpscmm.msbd.workbench.formplugin.task;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.F7SelectedList;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class TaskManageListPlugin extends AbstractListPlugin {

    /**
     * 分配回调动作动作标识
     */
    private static final String ASSIGN_ACTION = "assign_action";
    /**
     * 自定义参数（具体类型）
     */
    private static final String WB_TASK_DOMAIN = "wbTaskDomain";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        F7SelectedList f7 = this.getControl("f7selectedlistap");
        // Hiding is skipped when this list layout has no "f7selectedlistap" control.
        if(f7 != null){
            this.getView().setVisible(Boolean.FALSE, "f7selectedlistap");
        }
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // Example: "A,B" splits to ["A","B"], giving the filter tasktype.domain.number in (A, B).
        // A missing parameter defaults to "", which splits to [""], so the filter asks for an
        // empty domain number instead of being left out.
        String wbTaskDomain = (String)customParams.getOrDefault(WB_TASK_DOMAIN, "");
        String[] wbTaskDomains = wbTaskDomain.split(",");
        e.getQFilters().add(new QFilter("tasktype.domain.number","in",wbTaskDomains));
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
        if("assign".equals(operateKey)){
            // 检查是否可以分配任务（是否都是同一业务组织）
            IListView listView = (IListView)this.getView();
            ListSelectedRowCollection selectedRows = listView.getSelectedRows();
            // With no rows selected, the org set stays empty and assign is not cancelled here.
            Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
            QFilter qFilter = new QFilter("id", "in", primaryKeyValues);
            DynamicObjectCollection selectedDy = QueryServiceHelper.query(listView.getListModel().getDataEntityType().getName(),
                    "org.id", qFilter.toArray());
            Set<Long> orgSet = new HashSet<>(selectedDy.size());
            for(DynamicObject rowData: selectedDy){
                orgSet.add(rowData.getLong("org.id"));
            }
            // Example: tasks with org ids 100, 100 and 200 give the set {100, 200}, so size 2
            // cancels the assign; afterDoOperation relies on this to treat the first row's org as
            // everyone's.
            if(orgSet.size() > 1){
                String msg = ResManager.loadKDString("不同业务单元的任务单不允许同时分配，请重新选择。", "TaskManageListPlugin_0", "mpscmm-msbd-workbench", new Object[]{});
                this.getView().showErrorNotification(msg);
                args.setCancel(true);
            }
        } else if ("taskclose".equals(operateKey)) {
            this.taskCloseCheck(args);
        } else if ("taskunclose".equals(operateKey)) {
            this.taskUnCloseCheck(args);
        }
    }

    /**
     * 关闭任务前置校验：
     * 仅允许待处理状态的才能关闭
     *
     * @param args：操作参数
     */
    private void taskCloseCheck(BeforeDoOperationEventArgs args){
        IListView listView = (IListView)this.getView();
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        // Maps each selected primary key to its row key; toMap throws if two selected rows share a
        // primary key, so each selected task must appear once.
        Map<Object, Integer> idAndRowIndexMap = selectedRows.stream().collect(Collectors.toMap(ListSelectedRow::getPrimaryKeyValue, ListSelectedRow::getRowKey));
        Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
        QFilter qFilter = new QFilter("id", "in", primaryKeyValues);
        DynamicObjectCollection selectedDy = QueryServiceHelper.query(listView.getListModel().getDataEntityType().getName(),
                "id, taskstatus,srcbillno", qFilter.toArray());
        final String errorMsgTpl = ResManager.loadKDString("第%1$s行：", "TaskManageListPlugin_1", "mpscmm-msbd-workbench", new Object[]{});
        final String errMsg = ResManager.loadKDString("仅待处理状态的任务才允许关闭。", "TaskManageListPlugin_2", "mpscmm-msbd-workbench", new Object[]{});
        // The query result is not tied to selection order, so the rows are sorted by row key and
        // the messages follow the list from top to bottom.
        List<DynamicObject> orderData = selectedDy.stream().sorted(Comparator.comparingInt(o -> idAndRowIndexMap.get(o.get("id")))).collect(Collectors.toList());
        StringBuilder errorInfo = new StringBuilder();
        StringBuilder srcBillNoErrorInfo = new StringBuilder();
        for (DynamicObject dataEntity : orderData) {
            String taskStatus = dataEntity.getString("taskstatus");
            // Only status "A" may be closed; every other status, including empty, produces an
            // error line.
            if (!"A".equals(taskStatus)) {
                Object pkValue = dataEntity.get("id");
                String srcBillNo = dataEntity.getString("srcbillno");
                Integer rowIndex = idAndRowIndexMap.get(pkValue);
                // A row key of -1 has no row number to show, so the row is named by its srcbillno
                // and collected separately.
                if(rowIndex == -1){
                    srcBillNoErrorInfo.append(srcBillNo);
                    srcBillNoErrorInfo.append("：");
                    srcBillNoErrorInfo.append(errMsg);
                    srcBillNoErrorInfo.append('\n');
                    continue;
                }
                // Row keys start at 0, so row key 2 prints as the third row.
                errorInfo.append(String.format(errorMsgTpl, rowIndex + 1));
                errorInfo.append(errMsg);
                errorInfo.append('\n');
            }
        }
        // Numbered lines come first, followed by any lines keyed by source bill number; any
        // content at all cancels the operation.
        errorInfo.append(srcBillNoErrorInfo);
        if (errorInfo.length() > 0) {
            args.setCancel(true);
            this.getView().showErrorNotification(errorInfo.toString());
        }
    }

    /**
     * 反关闭任务前置校验：仅已完成和已关闭状态的任务才允许反关闭
     *
     * @param args：操作参数
     */
    private void taskUnCloseCheck(BeforeDoOperationEventArgs args){
        IListView listView = (IListView)this.getView();
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        // Mirrors taskCloseCheck with the same toMap precondition, ordering, -1 handling and
        // message layout; only the allowed statuses differ.
        Map<Object, Integer> idAndRowIndexMap = selectedRows.stream().collect(Collectors.toMap(ListSelectedRow::getPrimaryKeyValue, ListSelectedRow::getRowKey));
        Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
        QFilter qFilter = new QFilter("id", "in", primaryKeyValues);
        DynamicObjectCollection selectedDy = QueryServiceHelper.query(listView.getListModel().getDataEntityType().getName(),
                "id, taskstatus,srcbillno", qFilter.toArray());
        List<DynamicObject> orderData = selectedDy.stream().sorted(Comparator.comparingInt(o -> idAndRowIndexMap.get(o.get("id")))).collect(Collectors.toList());
        final String errorMsgTpl = ResManager.loadKDString("第%1$s行：", "TaskManageListPlugin_1", "mpscmm-msbd-workbench", new Object[]{});
        final String errMsg = ResManager.loadKDString("仅已完成、已关闭状态的任务才允许反关闭。", "TaskManageListPlugin_3", "mpscmm-msbd-workbench", new Object[]{});
        StringBuilder errorInfo = new StringBuilder();
        StringBuilder srcBillNoErrorInfo = new StringBuilder();
        for (DynamicObject dataEntity : orderData) {
            String taskStatus = dataEntity.getString("taskstatus");
            // Statuses "B" and "C" pass; anything else, including "A", is reported.
            if (!"B".equals(taskStatus) && !"C".equals(taskStatus)) {
                Object pkValue = dataEntity.get("id");
                String srcBillNo = dataEntity.getString("srcbillno");
                Integer rowIndex = idAndRowIndexMap.get(pkValue);
                if(rowIndex == -1){
                    srcBillNoErrorInfo.append(srcBillNo);
                    srcBillNoErrorInfo.append("：");
                    srcBillNoErrorInfo.append(errMsg);
                    srcBillNoErrorInfo.append('\n');
                    continue;
                }
                errorInfo.append(String.format(errorMsgTpl, rowIndex+1));
                errorInfo.append(errMsg);
                errorInfo.append('\n');
            }
        }
        errorInfo.append(srcBillNoErrorInfo);
        if (errorInfo.length() > 0) {
            args.setCancel(true);
            this.getView().showErrorNotification(errorInfo.toString());
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // This runs only after beforeDoOperation has let assign through, so all selected tasks
        // share one org.
        if("assign".equals(operateKey)){
            FormShowParameter formShowParameter =new FormShowParameter();
            formShowParameter.setFormId("msbd_select_groupanduser");
            IListView listView = (IListView)this.getView();
            ListSelectedRowCollection selectedRows = listView.getSelectedRows();
            // Requires at least one selected row; its org stands for the whole selection.
            Object primaryKeyValue = selectedRows.get(0).getPrimaryKeyValue();
            QFilter qFilter = new QFilter("id", "=", primaryKeyValue);
            DynamicObject taskInfo = QueryServiceHelper.queryOne(listView.getListModel().getDataEntityType().getName(),
                    "org.id", qFilter.toArray());
            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
            String wbTaskDomain = (String)customParams.getOrDefault(WB_TASK_DOMAIN, "");
            // The domain restriction is passed on so the selection form can use the same filter as
            // this list.
            formShowParameter.setCustomParam(WB_TASK_DOMAIN, wbTaskDomain);
            formShowParameter.setCustomParam("org", taskInfo.getString("org.id"));
            // The action id routes the dialog's result back to closedCallBack, where the tasks are
            // updated.
            formShowParameter.setCloseCallBack(new CloseCallBack(this, ASSIGN_ACTION));
            // 模态
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            this.getView().showForm(formShowParameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if(ASSIGN_ACTION.equals(actionId)){
            // The dialog returns a JSON string; a null or empty object means no selection, and the
            // tasks are left as they are.
            String returnData = (String)closedCallBackEvent.getReturnData();
            JSONObject info = JSON.parseObject(returnData);
            if(info == null || info.isEmpty()){
                return;
            }
            // getLong gives null for a missing key, and that null is then written onto the tasks.
            Long bizuser = info.getLong("bizuser");
            Long bizgroup = info.getLong("bizgroup");
            IListView listView = (IListView)this.getView();
            ListSelectedRowCollection selectedRows = listView.getSelectedRows();
            Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
            // Full objects are loaded, not just queried, because they are passed to
            // SaveServiceHelper.save.
            DynamicObject[] selectedTaskDy = BusinessDataServiceHelper.load(primaryKeyValues, listView.getListModel().getDataEntityType());
            for(DynamicObject rowData: selectedTaskDy){
                rowData.set("bizuser", bizuser);
                rowData.set("bizgroup", bizgroup);
            }
            // A save failure shows only the exception message; the list is refreshed either way.
            try {
                SaveServiceHelper.save(selectedTaskDy);
            }catch (Exception e){
                this.getView().showErrorNotification(e.getMessage());
            }
            // 刷新单据列表
            listView.refresh();
        }
    }
}
