// Example: the host's part of closing tasks in the task list, printed as a user would see it.
package example;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.standin.Host;
import kd.bos.standin.ListView;

public class TaskCloseExample {
    public static void main(String[] args) {
        Host.reset();
        // All three tasks share one task type under domain IM and differ only in status A, B and
        // C, so one closing run covers each status.
        DynamicObject domain = Host.create("msbd_wb_taskdomain", "number", "IM", "name", "库存");
        DynamicObject type = Host.create("msbd_wb_tasktype", "number", "RK01", "name", "入库任务", "domain", domain);
        Object pending = Host.create("msbd_wb_task_manage", "srcbillno", "CGRK-0001", "taskstatus", "A", "tasktype", type).getPkValue();
        Object done = Host.create("msbd_wb_task_manage", "srcbillno", "CGRK-0002", "taskstatus", "B", "tasktype", type).getPkValue();
        Object closed = Host.create("msbd_wb_task_manage", "srcbillno", "CGRK-0003", "taskstatus", "C", "tasktype", type).getPkValue();

        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId("msbd_wb_task_manage");
        // The custom parameter carries the domain number IM, the same number the task type's
        // domain was created with.
        parameter.setCustomParam("wbTaskDomain", "IM");
        ListView list = (ListView) Host.open(parameter);
        System.out.println("Task list (task domain IM):");
        print(list);

        // All three primary keys are selected, so the operation receives the pending, done and
        // closed rows together.
        list.select(pending, done, closed);
        System.out.println("Selected all three rows and ran taskclose.");
        list.invokeOperation("taskclose");
        // Each collected error is trimmed and its newlines become " | " so it prints on one line.
        for (String error : list.errors) {
            System.out.println("Error shown: " + error.trim().replace("\n", " | "));
        }
        System.out.println("Task list afterwards:");
        print(list);
        // Reads the first task's stored status through the query service rather than from the list
        // rows, and reports a close only when it reads "C".
        String status = QueryServiceHelper.queryOne("msbd_wb_task_manage", "taskstatus",
                new QFilter[]{new QFilter("id", "=", pending)}).getString("taskstatus");
        System.out.println("C".equals(status) ? "The pending task was closed." : "No task was closed.");
    }

    /**
     * Prints each list row with a one-based row number, its source bill number and its status.
     */
    private static void print(ListView list) {
        for (int i = 0; i < list.rows.size(); i++) {
            DynamicObject row = list.rows.get(i);
            System.out.println("  row " + (i + 1) + ": " + row.getString("srcbillno") + "  status " + row.getString("taskstatus"));
        }
    }
}
