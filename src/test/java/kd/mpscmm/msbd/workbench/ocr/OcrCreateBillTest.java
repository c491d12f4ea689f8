/*
 * Exercises the OCR bill form end to end: recognised picture results passed in the identifyresult
 * parameter become entry rows matched against base data, and the confirmgen operation pushes
 * purchase receipts from the matched purchase order lines. setUp builds one organisation, three
 * units, a material whose base unit is PCS with a type 1 conversion to BOX (rate 12) and a type 2
 * conversion to BAG (rate 50), a warehouse set up for the organisation, and order PO-001. Outcomes
 * are read from the view's returnedData, messages and entry rows.
 */
package kd.mpscmm.msbd.workbench.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Image;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;

public class OcrCreateBillTest {
    /**
     * Base data kept from setUp so assertions can compare primary keys.
     */
    private DynamicObject org;
    private DynamicObject pcs;
    private DynamicObject box;
    private DynamicObject bag;
    private DynamicObject material;
    private DynamicObject warehouse;

    @Before
    public void setUp() {
        Host.reset();
        org = Host.create("bos_org", "number", "ORG1", "name", "一号工厂");
        pcs = Host.create("bd_measureunits", "number", "PCS", "name", "件", "enable", true);
        box = Host.create("bd_measureunits", "number", "BOX", "name", "箱", "enable", true);
        bag = Host.create("bd_measureunits", "number", "BAG", "name", "袋", "enable", true);
        material = Host.create("bd_material", "number", "M001", "name", "螺丝", "enable", true, "baseunit", pcs);
        Host.create("bd_materialunitconv", "material", material, "unit", box, "convtype", "1", "rate", 12);
        Host.create("bd_materialunitconv", "material", material, "unit", bag, "convtype", "2", "rate", 50);
        warehouse = Host.create("bd_warehouse", "number", "WH01", "name", "一号仓", "enable", true);
        Host.create("im_warehousesetup", "org", org, "warehouse", warehouse, "startstatus", "B");
        order("PO-001");
    }

    /**
     * Saves an order with one line of 100 PCS at price 1.5 and tax-inclusive price 1.7; receipt
     * amounts below are these prices times the recognised quantity, e.g. 2 × 1.5 = 3.00. The
     * line's material is an inventory-info record pointing at the master material with lot control
     * on.
     */
    private void order(String billno) {
        DynamicObject order = new DynamicObject(EntityMetadataCache.getDataEntityType("pm_purorderbill"));
        order.set("billno", billno);
        order.set("org", org);
        DynamicObject line = order.getDynamicObjectCollection("billentry").addNew();
        line.set("material", Host.create("bd_materialinventoryinfo", "masterid", material, "enablelot", true));
        line.set("unit", pcs);
        line.set("baseunit", pcs);
        line.set("qty", new BigDecimal("100"));
        line.set("price", new BigDecimal("1.5"));
        line.set("priceandtax", new BigDecimal("1.7"));
        SaveServiceHelper.save(new DynamicObject[]{order});
    }

    /**
     * gptResult may be a JSON array of lines or a single JSON object; both shapes are used by the
     * tests.
     */
    private static JSONObject picture(String url, String gptResult) {
        JSONObject picture = new JSONObject();
        picture.put("success", true);
        picture.put("imgUrl", url);
        picture.put("ocrResult", "送货单");
        picture.put("gptResult", gptResult);
        return picture;
    }

    /**
     * With no pictures the identifyresult array is empty, which gives a form with no rows.
     */
    private static FormView open(JSONObject... pictures) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("msbd_ocr_createbill");
        JSONArray result = new JSONArray();
        for (JSONObject picture : pictures) {
            result.add(picture);
        }
        parameter.setCustomParam("identifyresult", result);
        return Host.open(parameter);
    }

    private static FormView openOne(String gptResult) {
        return open(picture("p1.png", gptResult));
    }

    private static DynamicObject row(FormView view, int index) {
        return view.getModel().getEntryEntity("entryentity").get(index);
    }

    /**
     * Returns null when validation stops the push, otherwise the pushed receipts.
     */
    @SuppressWarnings("unchecked")
    private static List<DynamicObject> confirm(FormView view) {
        view.invokeOperation("confirmgen");
        return (List<DynamicObject>) view.returnedData;
    }

    @Test
    public void opensOneRowPerRecognisedLineWithMatchedValues() {
        // A failed picture still yields a row, carrying its error message and picture but no
        // matched values.
        JSONObject failed = new JSONObject();
        failed.put("success", false);
        failed.put("imgUrl", "p3.png");
        failed.put("errMsg", "图片无法识别");
        // The first picture gives two rows, the single-object second picture one and the failed
        // picture one, four in all. M001 is matched by material number, 螺丝 by name, WH01 by
        // warehouse number, and the non-numeric quantity 两 ends up as zero.
        FormView view = open(picture("p1.png", "[{\"ordernum\":\"PO-001\",\"material\":\"螺丝\",\"unit\":\"箱\",\"qty\":\"2\","
                + "\"warehouse\":\"WH01\",\"lotnumber\":\"L01\"},{\"material\":\"M001\",\"qty\":\"两\"}]"),
                picture("p2.png", "{\"ordernum\":\"PO-001\",\"material\":\"螺丝\",\"qty\":\"5\"}"), failed);

        assertEquals(4, view.getModel().getEntryEntity("entryentity").size());
        DynamicObject first = row(view, 0);
        assertEquals(material.getPkValue(), first.getDynamicObject("material").getPkValue());
        assertEquals("螺丝", first.getString("material_ocr"));
        assertEquals(box.getPkValue(), first.getDynamicObject("unit").getPkValue());
        assertEquals(warehouse.getPkValue(), first.getDynamicObject("warehouse").getPkValue());
        assertEquals(0, new BigDecimal("2").compareTo(first.getBigDecimal("qty")));
        assertEquals("L01", first.getString("lotnumber"));
        assertEquals("PO-001", first.getString("ordernum"));
        assertEquals(material.getPkValue(), row(view, 1).getDynamicObject("material").getPkValue());
        assertEquals(0, BigDecimal.ZERO.compareTo(row(view, 1).getBigDecimal("qty")));
        assertEquals("p2.png", row(view, 2).getString("picture"));
        assertEquals(0, new BigDecimal("5").compareTo(row(view, 2).getBigDecimal("qty")));
        assertEquals("图片无法识别", row(view, 3).getString("erromsg"));
        assertEquals("p3.png", row(view, 3).getString("picture"));
        assertNull(row(view, 3).getDynamicObject("material"));

        // The image control shows the picture of the selected row: p1 at first, p2 after row 2 is
        // clicked.
        Image image = view.getControl("imageap");
        assertEquals(Boolean.TRUE, view.visible.get("imageap"));
        assertEquals("p1.png", image.getUrl());
        view.clickEntryRow("entryentity", 2);
        assertEquals("p2.png", image.getUrl());

        // The unit F7 filter is expected to offer only the base unit PCS and BOX, whose conversion
        // type is 1; BAG with type 2 is left out.
        ListShowParameter f7 = view.openF7("unit", 0);
        HashSet<Object> offered = new HashSet<>();
        for (DynamicObject unit : QueryServiceHelper.query("bd_measureunits", "id", new QFilter[]{f7.getListFilterParameter().getFilter()})) {
            offered.add(unit.get("id"));
        }
        assertEquals(new HashSet<>(Arrays.asList(pcs.getPkValue(), box.getPkValue())), offered);
    }

    @Test
    public void confirmPushesReceiptsAndRemembersCorrections() {
        order("PO-002");
        // 盒子 matches no unit, so row 0 opens without one and the user picks BOX before confirming;
        // 一号仓 matches the warehouse by name.
        JSONObject first = picture("p1.png", "[{\"ordernum\":\"PO-001\",\"material\":\"螺丝\",\"unit\":\"盒子\",\"qty\":\"2\","
                + "\"warehouse\":\"一号仓\",\"lotnumber\":\"L01\"}]");
        JSONObject second = picture("p2.png", "[{\"ordernum\":\"PO-002\",\"material\":\"M001\",\"unit\":\"件\",\"qty\":\"6\"}]");
        FormView view = open(first, second);
        assertNull(row(view, 0).getDynamicObject("unit"));
        view.setValue("unit", box.getPkValue(), 0);

        // Lines from PO-001 and PO-002 become two receipts; sorting by source bill number keeps
        // the assertions independent of return order.
        List<DynamicObject> receipts = confirm(view);
        assertTrue(view.messages.toString(), view.closed);
        assertEquals(2, receipts.size());
        receipts.sort(Comparator.comparing(bill -> bill.getDynamicObjectCollection("billentry").get(0).getString("srcbillnumber")));
        DynamicObject receipt = receipts.get(0);
        assertEquals(org.getPkValue(), receipt.getDynamicObject("org").getPkValue());
        DynamicObjectCollection lines = receipt.getDynamicObjectCollection("billentry");
        assertEquals(1, lines.size());
        DynamicObject line = lines.get(0);
        assertEquals("PO-001", line.getString("srcbillnumber"));
        assertEquals("M001", line.getString("material.masterid.number"));
        assertEquals(box.getPkValue(), line.getDynamicObject("unit").getPkValue());
        assertEquals(warehouse.getPkValue(), line.getDynamicObject("warehouse").getPkValue());
        assertEquals("L01", line.getString("lotnumber"));
        // 2 BOX at rate 12 gives base quantity 24; amount 2 × 1.5 = 3.00 and tax-inclusive amount
        // 2 × 1.7 = 3.40.
        assertEquals(0, new BigDecimal("2").compareTo(line.getBigDecimal("qty")));
        assertEquals(0, new BigDecimal("24").compareTo(line.getBigDecimal("baseqty")));
        assertEquals(0, new BigDecimal("3.00").compareTo(line.getBigDecimal("amount")));
        assertEquals(0, new BigDecimal("3.40").compareTo(line.getBigDecimal("amountandtax")));
        assertEquals("PO-002", receipts.get(1).getDynamicObjectCollection("billentry").get(0).getString("srcbillnumber"));

        // Reopening the same recognition shows BOX for 盒子, so the correction made before
        // confirming was stored and is reused.
        FormView again = open(first, second);
        assertEquals(box.getPkValue(), row(again, 0).getDynamicObject("unit").getPkValue());
    }

    @Test
    public void closingRemovesTheTemporaryPictures() {
        TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
        // A one-byte temp file kept for 600 seconds serves as the picture, so its deletion on
        // close can be observed.
        String url = cache.saveAsUrl("p1.png", new ByteArrayInputStream(new byte[]{1}), 600);
        FormView view = open(picture(url, "{\"ordernum\":\"PO-001\",\"material\":\"螺丝\"}"));
        view.close();
        assertNull(cache.getInputStream(url));
    }

    @Test
    public void unmatchedOrderLineIsNamedAndNothingPushed() {
        // PO-404 has no order, so nothing is pushed and the message names the row, the order
        // number and the matched material.
        FormView view = openOne("{\"ordernum\":\"PO-404\",\"material\":\"螺丝\",\"qty\":\"1\"}");
        assertNull(confirm(view));
        assertEquals("[第1行分录，根据订单编号：PO-404，物料：M001（螺丝），无法获取到采购订单信息，请检查。]", view.messages.toString());

        // 螺母 matches no material, so the second row has none and the message leaves the material
        // part empty.
        view = openOne("[{\"ordernum\":\"PO-001\",\"material\":\"螺丝\",\"qty\":\"1\"},{\"ordernum\":\"PO-001\",\"material\":\"螺母\",\"qty\":\"1\"}]");
        assertNull(row(view, 1).getDynamicObject("material"));
        assertNull(confirm(view));
        assertEquals("[第2行分录，根据订单编号：PO-001，物料：（），无法获取到采购订单信息，请检查。]", view.messages.toString());
    }

    @Test
    public void noRowsGiveTheirMessage() {
        // No pictures means no rows, and confirm stops with the empty-entry message.
        FormView view = open();
        assertNull(confirm(view));
        assertEquals("[分录数据为空，请上传图片并点击智能识别后再试。]", view.messages.toString());
    }

    @Test
    public void unitWithoutFixedConversionAndWarehouseNotInUseAreRefused() {
        // WH02 exists but, unlike WH01, has no warehouse setup row for ORG1.
        Host.create("bd_warehouse", "number", "WH02", "name", "二号仓", "enable", true);
        // BAG's type 2 conversion and WH02's missing setup each add a line under one validation
        // message, the unit check before the warehouse check.
        FormView view = openOne("{\"ordernum\":\"PO-001\",\"material\":\"螺丝\",\"unit\":\"袋\",\"qty\":\"1\",\"warehouse\":\"二号仓\"}");
        assertNull(confirm(view));
        assertEquals("[数据校验不通过。\n第1行分录，计量单位与物料基本计量单位不存在固定换算率，请检查。\n"
                + "第1行分录，仓库在当前库存组织下不可用，请检查。]", view.messages.toString());
    }

    @Test
    public void twoRecognisedRowsForOneOrderLineBecomeTwoReceiptLines() {
        // Both rows hit the same PO-001 line yet stay two receipt lines with distinct ids: 3 PCS
        // gives amount 4.50 and base quantity 3, 4 BOX gives amount 6.00 and base quantity 48.
        FormView view = openOne("[{\"ordernum\":\"PO-001\",\"material\":\"螺丝\",\"unit\":\"件\",\"qty\":\"3\"},"
                + "{\"ordernum\":\"PO-001\",\"material\":\"螺丝\",\"unit\":\"箱\",\"qty\":\"4\"}]");
        List<DynamicObject> receipts = confirm(view);
        assertEquals(1, receipts.size());
        DynamicObjectCollection lines = receipts.get(0).getDynamicObjectCollection("billentry");
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).getLong("id") != lines.get(1).getLong("id"));
        assertEquals(0, new BigDecimal("4.50").compareTo(lines.get(0).getBigDecimal("amount")));
        assertEquals(0, new BigDecimal("3").compareTo(lines.get(0).getBigDecimal("baseqty")));
        assertEquals(0, new BigDecimal("6.00").compareTo(lines.get(1).getBigDecimal("amount")));
        assertEquals(0, new BigDecimal("48").compareTo(lines.get(1).getBigDecimal("baseqty")));
    }

    @Test
    public void earlierMappingIsPreferredAndCorrectedInPlace() {
        // A stored mapping from 箱 to PCS wins over the direct unit-name match, so the row opens
        // with PCS.
        Host.create("msbd_ocr_resultmap", "groupkey", "bd_measureunits", "ocrresult", "箱", "finalresult", pcs.getPkValue());
        FormView view = openOne("{\"ordernum\":\"PO-001\",\"material\":\"螺丝\",\"unit\":\"箱\",\"qty\":\"1\"}");
        assertEquals(pcs.getPkValue(), row(view, 0).getDynamicObject("unit").getPkValue());
        view.setValue("unit", box.getPkValue(), 0);
        confirm(view);
        // After correcting to BOX and confirming, the existing mapping is updated rather than a
        // second one added, leaving one record pointing at BOX.
        DynamicObjectCollection maps = QueryServiceHelper.query("msbd_ocr_resultmap", "finalresult",
                new QFilter("ocrresult", "=", "箱").toArray());
        assertEquals(1, maps.size());
        assertEquals(box.getPkValue(), maps.get(0).getLong("finalresult"));
    }
}
