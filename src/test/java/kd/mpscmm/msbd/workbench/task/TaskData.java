/*
 * Builds saved operator groups for the task tests and returns the primary keys of their operator
 * rows, so one group can supply several operators.
 */
package kd.mpscmm.msbd.workbench.task;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** An operator group (type KCZ) of an organisation with its operators: an operator's id is its group row's id. */
final class TaskData {
    private TaskData() {
    }

    /**
     * Operators are added in argument order, so operator(group, i) returns the row of the i-th
     * name. Every group is type KCZ; callers change the type and save again when they need another
     * one.
     */
    static DynamicObject group(String number, Object org, boolean enable, String... operators) {
        DynamicObject group = new DynamicObject(EntityMetadataCache.getDataEntityType("bd_operatorgroup"));
        group.set("number", number);
        group.set("name", number);
        group.set("operatorgrouptype", "KCZ");
        group.set("enable", enable);
        group.set("createorg", org);
        for (String operator : operators) {
            group.getDynamicObjectCollection("entryentity").addNew().set("operatornumber", operator);
        }
        SaveServiceHelper.save(new DynamicObject[]{group});
        return group;
    }

    /**
     * The index must be within the entry count, otherwise get throws. It reads the group returned
     * by group(), which has already been saved.
     */
    static Object operator(DynamicObject group, int index) {
        return group.getDynamicObjectCollection("entryentity").get(index).getPkValue();
    }
}
