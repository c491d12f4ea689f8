/*
 * Plain holder of two data rows, an operator and a group, each set and read on its own with no
 * checks; either may be null.
 */
package kd.sdk.mpscmm.msbd.expoint.workbench;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 任务的业务员和业务组，均为空表示没有找到
 */
public class BizOperatorAndGroup {

    private DynamicObject operator;

    private DynamicObject group;

    public DynamicObject getOperator() {
        return operator;
    }

    public void setOperator(DynamicObject operator) {
        this.operator = operator;
    }

    public DynamicObject getGroup() {
        return group;
    }

    public void setGroup(DynamicObject group) {
        this.group = group;
    }
}
