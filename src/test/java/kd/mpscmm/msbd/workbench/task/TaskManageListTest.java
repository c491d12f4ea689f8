/*
 * Checks the task management list: the custom parameter wbTaskDomain filters tasks by domain, and
 * close and unclose depend on task status. It also covers the assign dialog's choices of group and
 * operator and its permission and input checks. Helpers create task types with a domain, create
 * tasks with a status code and organisation, and open the list for a comma-separated list of
 * domains.
 */
package kd.mpscmm.msbd.workbench.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.ListView;

public class TaskManageListTest {
    private DynamicObject orgA;
    private DynamicObject typeIm;

    @Before
    public void setUp() {
        Host.reset();
        orgA = Host.create("bos_org", "number", "A", "name", "组织A");
        typeIm = type("RK01", "IM");
    }

    private static DynamicObject type(String number, String domain) {
        return Host.create("msbd_wb_tasktype", "number", number, "name", number,
                "domain", Host.create("msbd_wb_taskdomain", "number", domain));
    }

    private static Object task(String billNo, String status, DynamicObject type, DynamicObject org) {
        return Host.create("msbd_wb_task_manage", "srcbillno", billNo, "taskstatus", status, "tasktype", type, "org", org).getPkValue();
    }

    /**
     * domains is comma separated, e.g. "IM,SM".
     */
    private static ListView list(String domains) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("msbd_wb_task_manage");
        parameter.setCustomParam("wbTaskDomain", domains);
        return (ListView) Host.open(parameter);
    }

    private static List<Object> shown(ListView list) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject row : list.rows) {
            ids.add(row.getPkValue());
        }
        return ids;
    }

    @Test
    public void listShowsTheTasksOfItsDomains() {
        Object im = task("CGRK-1", "A", typeIm, orgA);
        Object sm = task("FH-1", "A", type("FH01", "SM"), orgA);
        ListView list = list("IM");
        assertEquals(Arrays.asList(im), shown(list));
        // The list hides f7selectedlistap.
        assertEquals(Boolean.FALSE, list.visible.get("f7selectedlistap"));
        assertEquals(Arrays.asList(im, sm), shown(list("IM,SM")));
    }

    @Test
    public void closeOnlyPendingTasksAndReopenOnlyDoneOrClosedOnes() {
        // From the messages, status A is pending, B is done and C is closed.
        Object pending = task("CGRK-1", "A", typeIm, orgA);
        Object done = task("CGRK-2", "B", typeIm, orgA);
        Object hidden = task("FH-1", "B", type("FH01", "SM"), orgA);
        ListView list = list("IM");
        list.select(pending, done, hidden);
        list.invokeOperation("taskclose");
        // The done task is reported by its row number, row 2, and the SM task by its bill number
        // because it is not on this list. The pending task stays A, so nothing was closed in that
        // call.
        assertEquals(Arrays.asList("第2行：仅待处理状态的任务才允许关闭。\nFH-1：仅待处理状态的任务才允许关闭。\n"), list.errors);
        assertEquals("A", list.rows.get(0).getString("taskstatus"));

        list.select(pending);
        list.invokeOperation("taskclose");
        assertEquals("C", list.rows.get(0).getString("taskstatus"));

        // Unclose returns both the done and the closed task to A.
        list.select(done, pending);
        list.invokeOperation("taskunclose");
        assertEquals("A", list.rows.get(0).getString("taskstatus"));
        assertEquals("A", list.rows.get(1).getString("taskstatus"));

        list.errors.clear();
        list.select(done);
        list.invokeOperation("taskunclose");
        // The former done task is now A and is refused on row 2.
        assertEquals(Arrays.asList("第2行：仅已完成、已关闭状态的任务才允许反关闭。\n"), list.errors);
    }

    @Test
    public void assignSavesTheChosenGroupAndOperatorOnTheTasks() {
        DynamicObject group = TaskData.group("G1", orgA, true, "张三", "李四");
        Object first = task("CGRK-1", "A", typeIm, orgA);
        Object second = task("CGRK-2", "A", typeIm, orgA);
        // Grants user 1 the assign permission on task management, which the dialog checks on OK.
        PermissionServiceHelper.grant(1L, "msbd_wb_task_manage", "4398POYYTC7I");
        ListView list = list("IM");
        list.select(first, second);
        list.invokeOperation("assign");
        FormView dialog = list.lastShown();
        assertEquals("msbd_select_groupanduser", dialog.getNumber());
        // Choosing G1 and its second operator, then OK, closes the dialog and writes both values
        // onto every selected task.
        dialog.setValue("bizgroup", group.getPkValue());
        dialog.setValue("bizuser", TaskData.operator(group, 1));
        dialog.click("btnok");
        assertTrue(dialog.closed);
        for (DynamicObject row : list.rows) {
            assertEquals("李四", row.getDynamicObject("bizuser").getString("operatornumber"));
            assertEquals("G1", row.getDynamicObject("bizgroup").getString("number"));
        }
    }

    @Test
    public void dialogOffersTheGroupsOfTheTaskOrganisationAndTheOperatorsOfTheGroup() {
        DynamicObject orgB = Host.create("bos_org", "number", "B", "name", "组织B");
        DynamicObject group = TaskData.group("G1", orgA, true, "张三", "李四");
        DynamicObject other = TaskData.group("G2", orgA, true, "王五");
        TaskData.group("G3", orgA, false, "赵六");
        TaskData.group("G4", orgB, true, "钱七");
        DynamicObject purchase = TaskData.group("G5", orgA, true, "孙八");
        purchase.set("operatorgrouptype", "CGZ");
        SaveServiceHelper.save(new DynamicObject[]{purchase});
        ListView list = list("IM");
        list.select(task("CGRK-1", "A", typeIm, orgA));
        list.invokeOperation("assign");
        FormView dialog = list.lastShown();
        // Groups offered are org A's KCZ groups, disabled G3 included. G4 from org B and the CGZ
        // group G5 are left out.
        assertEquals(Arrays.asList("G1", "G2", "G3"), numbers(dialog, "bizgroup", "number"));
        // Operators offered come from G1 and G2 only; G3's operator is not offered.
        assertEquals(Arrays.asList("张三", "李四", "王五"), numbers(dialog, "bizuser", "operatornumber"));
        dialog.setValue("bizgroup", other.getPkValue());
        assertEquals(Arrays.asList("王五"), numbers(dialog, "bizuser", "operatornumber"));
        dialog.setValue("bizgroup", null);
        // With the group cleared, choosing G1's first operator limits the groups offered to G1.
        dialog.setValue("bizuser", TaskData.operator(group, 0));
        assertEquals(Arrays.asList("G1"), numbers(dialog, "bizgroup", "number"));
    }

    private static List<String> numbers(FormView dialog, String field, String numberField) {
        List<String> numbers = new ArrayList<>();
        // Row -1 opens the F7 of a header field; the values of numberField are collected in list
        // order.
        for (DynamicObject row : ((ListView) Host.open(dialog.openF7(field, -1))).rows) {
            numbers.add(row.getString(numberField));
        }
        return numbers;
    }

    @Test
    public void assignRefusesMixedOrganisationsAndTheDialogNeedsPermissionGroupAndOperator() {
        DynamicObject orgB = Host.create("bos_org", "number", "B", "name", "组织B");
        DynamicObject group = TaskData.group("G1", orgA, true, "张三");
        Object task = task("CGRK-1", "A", typeIm, orgA);
        ListView list = list("IM");
        list.select(task, task("CGRK-2", "A", typeIm, orgB));
        list.invokeOperation("assign");
        // Tasks from two organisations are refused together, and no dialog opens.
        assertEquals(Arrays.asList("不同业务单元的任务单不允许同时分配，请重新选择。"), list.errors);
        assertTrue(list.shownForms.isEmpty());

        list.select(task);
        list.invokeOperation("assign");
        FormView dialog = list.lastShown();
        dialog.setValue("bizgroup", group.getPkValue());
        dialog.setValue("bizuser", TaskData.operator(group, 0));
        dialog.click("btnok");
        // Without the permission, OK fails with an error even though group and operator are filled
        // in.
        assertEquals(Arrays.asList("无“任务管理”的“分配”权限，请联系管理员。"), dialog.errors);

        PermissionServiceHelper.grant(1L, "msbd_wb_task_manage", "4398POYYTC7I");
        dialog.setValue("bizuser", null);
        dialog.click("btnok");
        dialog.setValue("bizgroup", null);
        dialog.click("btnok");
        // A missing operator is reported while a group is set; with both cleared, the group tip
        // comes first. The dialog stays open and the task keeps no operator.
        assertEquals(Arrays.asList("请先选择业务员。", "请先选择业务组。"), dialog.tips);
        assertFalse(dialog.closed);
        assertNull(list.rows.get(0).getDynamicObject("bizuser"));
    }
}
