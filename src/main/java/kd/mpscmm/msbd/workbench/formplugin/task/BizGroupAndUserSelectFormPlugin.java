/*
 * Backs a dialog where the user picks a business group and a business user, then hands both ids to
 * the parent form. The F7 listeners registered at startup narrow each field's selection list by
 * the other field's value when one is already filled. Otherwise they narrow it by the organization
 * and task domain passed in the form's custom parameters. Confirming checks the assign permission
 * first, then that both fields are filled, and only then returns a JSON string and closes.
 */
package kd.mpscmm.msbd.workbench.formplugin.task;

import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

/**
 * 选择责任人表单插件
 *
 */
public class BizGroupAndUserSelectFormPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    private static final String BTN_OK = "btnok";  // 确认按钮

    private static final String BIZ_USER = "bizuser";  // 责任人字段

    private static final String BIZ_GROUP = "bizgroup";  // 业务组字段

    //动态表单操作权限点
    private static final String ASSIGN_PERM = "4398POYYTC7I";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTN_OK);
        BasedataEdit bizGroupEdit = getControl(BIZ_GROUP);
        bizGroupEdit.addBeforeF7SelectListener(this);
        BasedataEdit bizUserEdit = getControl(BIZ_USER);
        bizUserEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void click(EventObject e) {
        super.click(e);
        String key = ((Control) e.getSource()).getKey();
        if (BTN_OK.equals(key)) {
            handleBtnOkEvent();
        }
    }

    /**
     * 处理确认按钮
     */
    private void handleBtnOkEvent() {
        // Without an app id on the show parameter, the permission check runs against im.
        String appId = getView().getFormShowParameter().getAppId();
        if (StringUtils.isEmpty(appId)) {
            appId = "im";
        }
        //当前登录用户无权限提示
        int hasPermission = PermissionServiceHelper.checkPermission(UserServiceHelper.getCurrentUserId(), "bos_org", 0L, appId, "msbd_wb_task_manage", ASSIGN_PERM);
        //无分配权限不能设置
        if (hasPermission == 0) {
            String msg = ResManager.loadKDString("无“任务管理”的“分配”权限，请联系管理员。",
                    "BizGroupAndUserSelectFormPlugin_2", "mpscmm-msbd-workbench");
            this.getView().showErrorNotification(msg);
            return;
        }
        JSONObject result = new JSONObject();
        IDataModel model = this.getModel();
        DynamicObject bizUser = (DynamicObject) model.getValue(BIZ_USER);
        DynamicObject bizGroup = (DynamicObject) model.getValue(BIZ_GROUP);

        // The group is checked before the user, so with both empty only the group tip shows.
        if (bizGroup == null) {
            String msg = ResManager.loadKDString("请先选择业务组。",
                    "BizGroupAndUserSelectFormPlugin_0", "mpscmm-msbd-workbench");
            this.getView().showTipNotification(msg);
            return;
        }

        if (bizUser == null) {
            String msg = ResManager.loadKDString("请先选择业务员。",
                    "BizGroupAndUserSelectFormPlugin_1", "mpscmm-msbd-workbench");
            this.getView().showTipNotification(msg);
            return;
        }
        // The parent receives a JSON string keyed bizuser and bizgroup holding the selected
        // primary keys, read from the _id properties rather than from the objects.
        result.put(BIZ_USER, model.getValue("bizuser_id"));
        result.put(BIZ_GROUP, model.getValue("bizgroup_id"));
        this.getView().returnDataToParent(result.toJSONString());
        this.getView().close();
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        //基础资料属性Name
        String f7FiledKey = evt.getProperty().getName();
        //获取参数
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        //任务数据对应库存组织
        String orgStr = (String) customParams.getOrDefault("org", "0");
        // The org parameter arrives as a string; when absent it defaults to 0, and a non-numeric
        // value makes parseLong throw.
        long org = Long.parseLong(orgStr);
        //任务域
        String wbTaskDomain = (String) customParams.getOrDefault("wbTaskDomain", "");


        ListShowParameter listShowParameter = (ListShowParameter) evt.getFormShowParameter();
        IDataModel model = this.getModel();
        //业务员字段值
        if (BIZ_USER.equals(f7FiledKey)) {
            DynamicObject bizGroup = (DynamicObject) model.getValue(BIZ_GROUP);
            if (bizGroup != null) {
                //过滤业务组下面的人员
                QFilter bizGroupFilter = new QFilter("operatorgrpid", "=", bizGroup.getPkValue());
                listShowParameter.getListFilterParameter().setFilter(bizGroupFilter);
            } else {
                //过滤掉非业务组的组
                if ("IM".equals(wbTaskDomain)) {
                    QFilter bizGroupFilter = new QFilter("opergrptype", "=", "KCZ");
                    listShowParameter.getListFilterParameter().setFilter(bizGroupFilter);
                }
                // With no group chosen, the filter set last limits operators to the groups that
                // getOperatorGroupByOrg returns for the task's organization and domain.
                List<Object> operatorGroupByOrg = getOperatorGroupByOrg(org, wbTaskDomain);
                QFilter bizGroupFilter = new QFilter("operatorgrpid", "in", operatorGroupByOrg);
                listShowParameter.getListFilterParameter().setFilter(bizGroupFilter);
            }
        }
        //业务组字段值
        else if (BIZ_GROUP.equals(f7FiledKey)) {
            DynamicObject bizUser = (DynamicObject) model.getValue(BIZ_USER);
            // 根据业务员回填业务组
            if (bizUser != null) {
                // With a user chosen, only that user's own group is offered, so the two fields
                // stay consistent.
                QFilter bizGroupFilter = new QFilter("id", "=", bizUser.get("operatorgrpid"));
                listShowParameter.getListFilterParameter().setFilter(bizGroupFilter);
            } else {
                //过滤掉非业务组的组
                if ("IM".equals(wbTaskDomain)) {
                    QFilter bizGroupFilter = new QFilter("operatorgrouptype", "=", "KCZ");
                    listShowParameter.getListFilterParameter().setFilter(bizGroupFilter);
                }
                //按库存组织过滤
                QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("bd_operatorgroup", org);
                // The organization's base-data filter is combined with whatever filter is already
                // on the list, e.g. the KCZ type filter for the IM domain, or used alone when none
                // is set.
                QFilter groupTypeFilter = listShowParameter.getListFilterParameter().getFilter();
                listShowParameter.getListFilterParameter().setFilter(groupTypeFilter == null ? baseDataFilter : groupTypeFilter.and(baseDataFilter));
            }
        }
    }

    // 根据所属组织获取操作员业务组
    private List<Object> getOperatorGroupByOrg(long orgId,String wbTaskDomain) {
        // Returns primary keys of enabled operator groups visible to the organization under
        // base-data rules, with the KCZ type condition chained onto the enable filter for the IM
        // domain.
        QFilter orgFilter = BaseDataServiceHelper.getBaseDataFilter("bd_operatorgroup",orgId);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        if ("IM".equals(wbTaskDomain)) {
            enableFilter.and("operatorgrouptype", "=", "KCZ");
        }
        //操作员业务组
        List<Object> operatorGroupList = QueryServiceHelper.queryPrimaryKeys("bd_operatorgroup", new QFilter[]{orgFilter,enableFilter}, null, -1);
        if (operatorGroupList.isEmpty()){
            return Collections.emptyList();
        }
        return operatorGroupList;
    }

}
