/*
 * Checks that saving a task classification refuses a change to isrelationcreate once a task refers
 * to it, while other fields still save. The same flag can be changed on a classification that no
 * task uses. setUp creates RK01, which a task refers to, and CK01, which none does.
 */
package kd.mpscmm.msbd.workbench.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;

public class TaskClassificationSaveTest {
    private Object used;
    private Object unused;

    @Before
    public void setUp() {
        Host.reset();
        used = Host.create("msbd_wb_tasktype", "number", "RK01", "name", "入库任务").getPkValue();
        unused = Host.create("msbd_wb_tasktype", "number", "CK01", "name", "出库任务").getPkValue();
        Host.create("msbd_wb_task_manage", "srcbillno", "CGRK-1", "taskstatus", "A", "tasktype", used);
    }

    private static DynamicObject stored(Object id) {
        // Reads the persisted values rather than the form's, so a refused save shows up as an
        // unchanged value.
        return QueryServiceHelper.queryOne("msbd_wb_tasktype", "name, isrelationcreate", new QFilter("id", "=", id).toArray());
    }

    /**
     * Opens the stored record, changes one field and runs save; refusals appear in form.messages.
     */
    private static FormView save(Object id, String field, Object value) {
        FormView form = Host.edit("msbd_wb_tasktype", id);
        form.setValue(field, value);
        form.invokeOperation("save");
        return form;
    }

    @Test
    public void changingCreateByRelationOfAUsedClassificationIsRefused() {
        // The refusal quotes the classification as name(number), and the stored flag stays false.
        FormView form = save(used, "isrelationcreate", true);
        assertEquals(Arrays.asList("任务分类“入库任务(RK01)”，已被引用，不能修改关联生成配置。"), form.messages);
        assertFalse(stored(used).getBoolean("isrelationcreate"));
    }

    @Test
    public void unusedClassificationMayChangeAndAUsedOneKeepsOtherChanges() {
        assertTrue(save(unused, "isrelationcreate", true).messages.isEmpty());
        assertTrue(stored(unused).getBoolean("isrelationcreate"));
        assertTrue(save(used, "name", "采购入库任务").messages.isEmpty());
        assertEquals("采购入库任务", stored(used).getString("name"));
    }
}
