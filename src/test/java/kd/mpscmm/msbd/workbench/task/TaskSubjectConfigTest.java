/*
 * Tests the task-subject rule form that `Host.open` shows for form id msbd_wb_tasksubjectcfg.
 * `open` passes the source bill, entry-level settings and any saved rule JSON as custom
 * parameters. The first test checks four things: the field options offered, the live coding
 * example as rows, fields and the separator change, and the rule map handed back on OK. The second
 * test checks that an all-empty rule row blocks OK, and that having no source bill gives an error
 * and a view-only form.
 */
package kd.mpscmm.msbd.workbench.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;

public class TaskSubjectConfigTest {

    @Before
    public void setUp() {
        // Runs before each test, so both tests start from the same reset host state.
        Host.reset();
    }

    /**
     * bill is the source bill number, or null to test the unbound case; config is the saved rule
     * JSON, or null when there is none.
     */
    private static FormView open(String bill, String config) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("msbd_wb_tasksubjectcfg");
        parameter.setCustomParam("entryNumber", bill);
        parameter.setCustomParam("gentaskbyentry", Boolean.TRUE);
        parameter.setCustomParam("entrykey", "billentry");
        parameter.setCustomParam("tasksubjectcfg", config);
        return Host.open(parameter);
    }

    @Test
    public void ruleOffersTheBillFieldsShowsTheExampleAndReturnsTheRule() {
        // The saved rule has one row, field billno with constant 入库, and "-" as the separator
        // between rows.
        FormView form = open("im_purinbill", "{\"config\":[{\"billfield\":\"billno\",\"const\":\"入库\"}],\"split\":\"-\"}");
        List<String> fields = new ArrayList<>();
        for (ComboItem item : form.<ComboEdit>getControl("billfield").getComboItems()) {
            fields.add(item.getValue() + "=" + item.getCaption().getLocaleValue());
        }
        // Header fields come first; entry fields carry the entry key prefix "billentry." in both
        // value and caption.
        assertEquals(Arrays.asList("billno=单据编号", "org=库存组织", "billentry.material=billentry.物料",
                "billentry.warehouse=billentry.仓库"), fields);
        // A row's example is its constant followed by its field's caption: "入库" + "单据编号". A single
        // row adds no separator.
        assertEquals("入库单据编号", form.getModel().getValue("codingexample"));

        // Adds row 1 with only a field. Rows are joined with the split sign, so the example
        // becomes "入库单据编号-billentry.物料".
        form.getModel().createNewEntryRow("entryentity");
        form.setValue("billfield", "billentry.material", 1);
        assertEquals("入库单据编号-billentry.物料", form.getModel().getValue("codingexample"));
        // Changing the separator alone must rebuild the example from the same two rows.
        form.setValue("splitsign", "/");
        assertEquals("入库单据编号/billentry.物料", form.getModel().getValue("codingexample"));
        // Removing row 0 leaves only the material row, and no separator remains.
        form.deleteRow("entryentity", 0);
        assertEquals("billentry.物料", form.getModel().getValue("codingexample"));

        // OK hands back a map: ex is the final example, split is the separator and config is the
        // remaining rows in order.
        form.click("btnok");
        Map<?, ?> rule = (Map<?, ?>) form.returnedData;
        assertEquals("billentry.物料", rule.get("ex"));
        assertEquals("/", rule.get("split"));
        Map<?, ?> row = (Map<?, ?>) ((List<?>) rule.get("config")).get(0);
        // The constant was never set on that row, so it comes back as null rather than an empty
        // string.
        assertEquals(Arrays.asList("billentry.material", null), Arrays.asList(row.get("billfield"), row.get("const")));
        assertTrue(form.closed);
    }

    @Test
    public void emptyRuleRowIsRefusedAndNoSourceBillGivesAReadOnlyForm() {
        // No saved rule, so the rows are built here: row 0 has a constant only, and row 1 has
        // neither a constant nor a field.
        FormView form = open("im_purinbill", null);
        form.getModel().createNewEntryRow("entryentity");
        form.setValue("const", "入库", 0);
        form.getModel().createNewEntryRow("entryentity");
        form.click("btnok");
        // The message counts rows from 1, so the empty row at index 1 is reported as row 2.
        // Because OK is refused, the form must stay open.
        assertEquals(Arrays.asList("规则设置第2行，常量和单据字段不能同时为空。"), form.tips);
        assertFalse(form.closed);

        // Without a source bill there are no fields to offer, so the form reports the error and
        // opens in VIEW status.
        FormView unbound = open(null, null);
        assertEquals(Arrays.asList("未绑定来源单据。"), unbound.errors);
        assertEquals(OperationStatus.VIEW, unbound.status);
    }
}
