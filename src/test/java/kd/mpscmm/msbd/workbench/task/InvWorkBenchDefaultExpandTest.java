/*
 * Checks how InvWorkBenchDefaultExpand chooses the keeper and operator group for an inventory bill
 * line. setUp builds org A and material M1 in group MG1, plus two KCZ groups: G1 with two
 * operators and G2 with one. Warehouse W1 is kept by G1's operators in reverse order and W2 by
 * G2's. G1 has a rule for MG1, and G2's operator has a rule for another material. pick saves a
 * bill with one line and reloads it with only the fields that preparePropertys requests. It then
 * asks getBizOperatorAndGroup for that line's operator.
 */
package kd.mpscmm.msbd.workbench.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Host;
import kd.mpscmm.msbd.workbench.ext.InvWorkBenchDefaultExpand;
import kd.sdk.mpscmm.msbd.expoint.workbench.BizOperatorAndGroup;

public class InvWorkBenchDefaultExpandTest {
    /**
     * One instance serves every pick within a test.
     */
    private final InvWorkBenchDefaultExpand expand = new InvWorkBenchDefaultExpand();
    private DynamicObject org;
    private DynamicObject material;
    private DynamicObject keepers;

    @Before
    public void setUp() {
        Host.reset();
        org = Host.create("bos_org", "number", "A");
        DynamicObject master = Host.create("bd_material", "number", "M1");
        // The inventory info refers to the master M1; the group detail places that master in MG1.
        material = Host.create("bd_materialinventoryinfo", "masterid", master);
        DynamicObject materialGroup = Host.create("bd_materialgroup", "number", "MG1");
        Host.create("bd_materialgroupdetail", "material", master, "group", materialGroup);
        keepers = TaskData.group("G1", org, true, "张三", "李四");
        DynamicObject others = TaskData.group("G2", org, true, "王五");
        // 仓库 W1 的仓管员：李四、张三；仓库 W2 的仓管员：王五；G1 管物料分类，王五不管这个物料
        warehouse("W1", TaskData.operator(keepers, 1), TaskData.operator(keepers, 0));
        warehouse("W2", TaskData.operator(others, 0));
        Host.create("im_invoperatormat", "org", org, "materialgroup", materialGroup, "operatorgroup", keepers,
                "controldimension", "OPERGRP_MATERGRP");
        // This OPER_MATER rule covers a new inventory info with no master, so at first G2's
        // operator does not look after M1.
        Host.create("im_invoperatormat", "org", org, "material", Host.create("bd_materialinventoryinfo"),
                "operator", TaskData.operator(others, 0), "controldimension", "OPER_MATER");
    }

    private void warehouse(String number, Object... operators) {
        // Entries are saved in argument order, so W1's first entry is G1's second operator.
        DynamicObject setup = new DynamicObject(EntityMetadataCache.getDataEntityType("im_warehousesetup"));
        setup.set("org", org);
        setup.set("warehouse", Host.create("bd_warehouse", "number", number));
        for (Object operator : operators) {
            setup.getDynamicObjectCollection("operatorentity").addNew().set("operatoruser", operator);
        }
        SaveServiceHelper.save(new DynamicObject[]{setup});
    }

    /** The task generator: loads the bill with the prepared fields and asks for the operator of its line. */
    private BizOperatorAndGroup pick(String entity, String orgField, String warehouse) {
        DynamicObject bill = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        bill.set(orgField, org);
        DynamicObject line = bill.getDynamicObjectCollection("billentry").addNew();
        line.set("material", material);
        // Loads only the warehouse id found by number; W3 exists only after the test creates it.
        line.set("warehouse", BusinessDataServiceHelper.loadSingle("bd_warehouse", "id", new QFilter("number", "=", warehouse).toArray()));
        SaveServiceHelper.save(new DynamicObject[]{bill});
        // For domain "IM" the requested fields must be exactly the org field plus
        // billentry.material and billentry.warehouse. The reload reads only these fields, so the
        // expand must work with them alone.
        Set<String> fields = expand.preparePropertys(entity, "IM");
        assertEquals(new HashSet<>(Arrays.asList(orgField, "billentry.material", "billentry.warehouse")), fields);
        bill = BusinessDataServiceHelper.load(entity, String.join(",", fields), new QFilter("id", "=", bill.getPkValue()).toArray())[0];
        return expand.getBizOperatorAndGroup(bill, bill.getDynamicObjectCollection("billentry").get(0), true);
    }

    @Test
    public void picksTheLowestKeeperWhoLooksAfterTheMaterialWithItsGroup() {
        // Each pair is a bill entity and the name of its organisation field.
        String[][] bills = {{"im_purinbill", "org"}, {"sm_delivernotice", "deliverorg"}, {"im_materialreqbill", "bizorg"}};
        for (String[] bill : bills) {
            BizOperatorAndGroup picked = pick(bill[0], bill[1], "W1");
            // W1's first entry is G1's second operator, yet G1's first operator, with the lower
            // row id, is chosen.
            assertEquals("张三", picked.getOperator().getString("operatornumber"));
            assertEquals("G1", picked.getGroup().getString("number"));
        }
    }

    @Test
    public void skipsInvalidOperatorsAndFindsNoneWithoutKeeperOrMaterialMatch() {
        // Marking G1's first operator invalid makes the second one the pick.
        keepers.getDynamicObjectCollection("entryentity").get(0).set("invalid", true);
        SaveServiceHelper.save(new DynamicObject[]{keepers});
        assertEquals("李四", pick("im_purinbill", "org", "W1").getOperator().getString("operatornumber"));
        Host.create("bd_warehouse", "number", "W3");
        // W3 has no warehouse setup, so no operator is found. W2's only keeper has no rule
        // covering M1, so none is found there either.
        assertNull(pick("im_purinbill", "org", "W3").getOperator());
        assertNull(pick("im_purinbill", "org", "W2").getOperator());
    }

    @Test
    public void findsNoKeeperForAMaterialWithoutGroupThatNoKeeperLooksAfter() {
        // M2 has no material group and no rule, so both operator and group stay null.
        material = Host.create("bd_materialinventoryinfo", "masterid", Host.create("bd_material", "number", "M2"));
        BizOperatorAndGroup picked = pick("im_purinbill", "org", "W2");
        assertNull(picked.getOperator());
        assertNull(picked.getGroup());
        // 王五管的物料（也没有物料分类）仍找到王五
        material = BusinessDataServiceHelper.loadSingle("im_invoperatormat", "material",
                new QFilter("controldimension", "=", "OPER_MATER").toArray()).getDynamicObject("material");
        // The rule's own material also has no group, yet its operator and that operator's group G2
        // are found.
        picked = pick("im_purinbill", "org", "W2");
        assertEquals("王五", picked.getOperator().getString("operatornumber"));
        assertEquals("G2", picked.getGroup().getString("number"));
    }
}
