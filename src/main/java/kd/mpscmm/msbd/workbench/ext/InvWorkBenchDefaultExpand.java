/*
 * Finds the operator and operator group responsible for one entry row of three bill types
 * (im_purinbill, sm_delivernotice, im_materialreqbill), for building inventory workbench tasks.
 * preparePropertys names the header organization field and the entry material and warehouse fields
 * that convert2ImObjMap later reads from the same three bill types. getBizOperatorAndGroup turns
 * those values into organization, warehouse, material and material-group ids. It then gathers the
 * warehouse's managers and the operators tied to the material or its group, directly or through an
 * operator group. It returns the lowest-id valid operator found in both sets, and any failed step
 * yields an empty BizOperatorAndGroup rather than null.
 */
package kd.mpscmm.msbd.workbench.ext;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.sdk.mpscmm.msbd.expoint.workbench.BizOperatorAndGroup;
import kd.sdk.mpscmm.msbd.expoint.workbench.IWorkBenchPlugin;

/**
 * @description 库存工作台行级拓展
 */
public class InvWorkBenchDefaultExpand implements IWorkBenchPlugin {

    private static final Log log = LogFactory.getLog(InvWorkBenchDefaultExpand.class);

    

    private static final String ORG = "org";

    private static final String WAREHOUSE = "warehouse";

    private static final String MATERIAL = "material";

    private static final String MATERIAL_GROUP = "materialgroup";

    /**
     * Used as the primary key field of bd_operatorgroup when filtering groups by the ids collected
     * from the relation table.
     */
    private static final String OPERATOR_GROUP = "id";

    /**
     * Entry row id of bd_operatorgroup; the code adds each value read here to the operator id set,
     * treating it as an operator id.
     */
    private static final String OPERATOR = "entryentity.id";

    private static final String WAREHOUSE_SETTING_ENTITY = "im_warehousesetup";

    private static final String OPERATOR_MATERIAL_REL_ENTITY = "im_invoperatormat";

    private static final String OPERATOR_ENTITY = "bd_operator";

    private static final String OPERATOR_GROUP_ENTITY = "bd_operatorgroup";

    @Override
    public Set<String> preparePropertys(String entityNumber, String domainNumber) {
        Set<String> fieldSet = new HashSet<>(16);
        // The three cases differ only in the header organization key; any other entity number gets
        // an empty set.
        switch (entityNumber) {
            case "im_purinbill":
                // 采购入库单
                fieldSet.add(ORG);
                fieldSet.add("billentry." + MATERIAL);
                fieldSet.add("billentry." + WAREHOUSE);
                break;
            case "sm_delivernotice":
                // 发货通知单
                fieldSet.add("deliverorg");
                fieldSet.add("billentry." + MATERIAL);
                fieldSet.add("billentry." + WAREHOUSE);
                break;
            case "im_materialreqbill":
                // 领料单
                fieldSet.add("bizorg");
                fieldSet.add("billentry." + MATERIAL);
                fieldSet.add("billentry." + WAREHOUSE);
                break;
            default:
                break;
        }
        return fieldSet;
    }

    @Override
    public BizOperatorAndGroup getBizOperatorAndGroup(DynamicObject bizData, DynamicObject entryRowData, boolean genTaskByEntry) {
        // 为true则按单据行生成库存移动工作台任务
        if (!genTaskByEntry) {
            return new BizOperatorAndGroup();
        }
        // 获取单据中的维度信息的映射map
        Map<String, Long> map = convert2ImObjMap(bizData, entryRowData);
        // 库存组织
        Long orgId = map.get(ORG);
        // 仓库
        Long warehouseId = map.get(WAREHOUSE);
        // 物料
        Long materialId = map.get(MATERIAL);
        // 物料组
        Long materialGroupId = map.get(MATERIAL_GROUP);
        // 仓库管理员
        Set<Long> opWarehouseSet = new HashSet<>();
        // 管理物料/物料组的业务操作员
        Set<Long> opByMaterialOrMaterialGroupSet = new HashSet<>();
        // 管理物料/物料组的操作员组
        Set<Long> opGroupByMaterialOrMaterialGroupSet = new HashSet<>();
        // 根据组织+仓库查询出仓库管理员（业务员）
        QFilter warehouseFilter = new QFilter(ORG, "=", orgId)
                .and(WAREHOUSE, "=", warehouseId);
        // Collects every warehouse manager user id configured for this organization and warehouse;
        // duplicates collapse in the set.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), WAREHOUSE_SETTING_ENTITY,
                "operatorentity.operatoruser", warehouseFilter.toArray(), null)) {
            while (dataSet.hasNext()) {
                Row next = dataSet.next();
                Long operatorId = next.getLong("operatorentity.operatoruser");
                opWarehouseSet.add(operatorId);
            }
        }
        // 未维护仓库管理员的去除掉
        if (opWarehouseSet.isEmpty()) {
            return new BizOperatorAndGroup();
        }
        // 根据组织+物料查询出物料信息
        QFilter materialFilter = new QFilter(ORG, "=", orgId)
                .and(MATERIAL, "=", materialId);
        // The material query and the material-group query feed the same two sets, so a responsible
        // party matched either way counts equally.
        try (DataSet materialDataset = QueryServiceHelper.queryDataSet(this.getClass().getName(), OPERATOR_MATERIAL_REL_ENTITY,
                "operator, operatorgroup, controldimension", materialFilter.toArray(), null)) {
            while (materialDataset.hasNext()) {
                Row materialNext = materialDataset.next();
                String controlDimension = materialNext.getString("controldimension");
                addSetByControlDimension(controlDimension, opByMaterialOrMaterialGroupSet, opGroupByMaterialOrMaterialGroupSet, materialNext);
            }
        }
        // 根据组织+物料组查询出物料信息
        QFilter materialGroupFilter = new QFilter(ORG, "=", orgId)
                .and(MATERIAL_GROUP, "=", materialGroupId);
        try (DataSet materialGroupDataset = QueryServiceHelper.queryDataSet(this.getClass().getName(), OPERATOR_MATERIAL_REL_ENTITY,
                "operator, operatorgroup, controldimension", materialGroupFilter.toArray(), null)) {
            while (materialGroupDataset.hasNext()) {
                Row materialGroupNext = materialGroupDataset.next();
                String controlDimension = materialGroupNext.getString("controldimension");
                addSetByControlDimension(controlDimension, opByMaterialOrMaterialGroupSet, opGroupByMaterialOrMaterialGroupSet, materialGroupNext);
            }
        }
        // 根据操作员组中存在的操作员id去进行查询
        QFilter operatorGroupFilter = new QFilter(OPERATOR_GROUP, "in", opGroupByMaterialOrMaterialGroupSet)
                .or(new QFilter(OPERATOR, "in", opByMaterialOrMaterialGroupSet));
        // Adds to the operator set the entry ids returned for groups listed in the relation table,
        // or for entries whose id is already in that set.
        try (DataSet operatorGroupDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), OPERATOR_GROUP_ENTITY,
                "entryentity.id", operatorGroupFilter.toArray(), null)) {
            while (operatorGroupDataSet.hasNext()) {
                Row operatorGroupNext = operatorGroupDataSet.next();
                Long operatorIdByOperatorGroup = operatorGroupNext.getLong("entryentity.id");
                opByMaterialOrMaterialGroupSet.add(operatorIdByOperatorGroup);
            }
        }
        // 获取操作员和仓管员的交集去完成校验
        Set<Long> setIntersection = new HashSet<>();
        setIntersection.addAll(opWarehouseSet);
        setIntersection.retainAll(opByMaterialOrMaterialGroupSet);
        setIntersection.remove(0L);
        if (!setIntersection.isEmpty()) {
            log.info("取交集");
            // Loads at most one operator that is not marked invalid, ordered by id ascending, so
            // with several candidates the smallest id wins.
            DynamicObject[] operatorList = BusinessDataServiceHelper.load(OPERATOR_ENTITY,
                    "operatornumber, opergrpnumber, operatorname, opergrpname, opergrptype, invalid",
                    new QFilter[]{new QFilter("id", "in", setIntersection), new QFilter("invalid", "=", false)}, "id asc", 1);
            // Every candidate may be invalid, leaving nothing to return.
            if (operatorList == null || operatorList.length == 0) {
                return new BizOperatorAndGroup();
            }
            // 获取最小的ID存在的数据进行返回本次库存的变更操作？若有优先级可加上
            DynamicObject operator = operatorList[0];
            // 找出操作员组对应的数据
            String opGroupNum = operator.getString("opergrpnumber");
            // The group is looked up by the operator's group number, not by id; if no group has
            // that number the result carries the operator with a null group.
            DynamicObject operatorGroup = BusinessDataServiceHelper.loadSingle(OPERATOR_GROUP_ENTITY,
                    "number, name, operatorgrouptype", new QFilter[]{new QFilter("number", "=", opGroupNum)});
            // 获取业务员
            BizOperatorAndGroup bizOperatorAndGroup = new BizOperatorAndGroup();
            bizOperatorAndGroup.setOperator(operator);
            bizOperatorAndGroup.setGroup(operatorGroup);
            return bizOperatorAndGroup;
        } else {
            return new BizOperatorAndGroup();
        }
    }

    /**
     * 获取单据中的维度信息的映射map
     * @param biData 单据体
     * @param entryRowData 行数据
     * @return 维度信息的映射map：组织，仓库，物料以及物料组
     */
    private Map<String, Long> convert2ImObjMap(DynamicObject biData, DynamicObject entryRowData) {
        // Switches on the bill's entity name; each case reads the organization from a different
        // header field but the same material and warehouse fields from the entry row, matching the
        // fields requested in preparePropertys.
        String key = biData.getDataEntityType().getName();
        Map<String, Long> map = new HashMap<>();
        switch (key) {
            // 采购入库单
            case "im_purinbill":
                map.put(ORG, biData.getLong("org.id"));
                map.put(MATERIAL, entryRowData.getLong("material.id"));
                // The material group is not read from the row but derived through two further
                // lookups.
                map.put(MATERIAL_GROUP, getMaterialGroupIdByMaterial(entryRowData.getLong("material.id")));
                map.put(WAREHOUSE, entryRowData.getLong("warehouse.id"));
                break;
            // 发货通知单
            case "sm_delivernotice":
                map.put(ORG, biData.getLong("deliverorg.id"));
                map.put(MATERIAL, entryRowData.getLong("material.id"));
                map.put(MATERIAL_GROUP, getMaterialGroupIdByMaterial(entryRowData.getLong("material.id")));
                map.put(WAREHOUSE, entryRowData.getLong("warehouse.id"));
                break;
            // 领料单
            case "im_materialreqbill":
                map.put(ORG, biData.getLong("bizorg.id"));
                map.put(MATERIAL, entryRowData.getLong("material.id"));
                map.put(MATERIAL_GROUP, getMaterialGroupIdByMaterial(entryRowData.getLong("material.id")));
                map.put(WAREHOUSE, entryRowData.getLong("warehouse.id"));
                break;
            default:
                break;
        }
        return map;
    }

    /**
     * 通过物料获取物料组
     *
     * @param materialId 物料ID
     * @return 物料组ID
     */
    private Long getMaterialGroupIdByMaterial(Long materialId) {
        if (materialId == null) {
            return null;
        }
        // The entry's material id is a bd_materialinventoryinfo record, whose masterid points to
        // the master material that bd_materialgroupdetail links to a group. Null is returned when
        // the id is null, the inventory record or group detail is missing, or the detail has no
        // group.
        QFilter materialFilter = new QFilter("id", "=", materialId);
        DynamicObject materialObj = BusinessDataServiceHelper.loadSingle(
                "bd_materialinventoryinfo",
                "masterid",
                materialFilter.toArray()
        );
        if (materialObj == null) {
            return null;
        }
        QFilter qFilter = new QFilter("material", "=", materialObj.getLong("masterid.id"));
        DynamicObject materialGroupStandard = BusinessDataServiceHelper.loadSingle("bd_materialgroupdetail",
                "standard,group,createorg,material",
                new QFilter[]{qFilter});
        if (materialGroupStandard == null) {
            return null;
        }
        DynamicObject materialGroup = materialGroupStandard.getDynamicObject("group");
        // 没有物料组则为空
        if (materialGroup == null) {
            return null;
        }
        // The group's primary key is cast to Long, so it must be a long key.
        return (Long) materialGroup.getPkValue();
    }

    /**
     * 添加set集合数据
     * @param controlDimension 控制维度
     * @param opByMaterialOrMaterialGroupSet 管理物料/物料组的业务操作员
     * @param opGroupByMaterialOrMaterialGroupSet 管理物料/物料组的操作员组
     * @param row 数据行
     */
    private void addSetByControlDimension(String controlDimension, Set<Long> opByMaterialOrMaterialGroupSet, Set<Long> opGroupByMaterialOrMaterialGroupSet, Row row) {
        // Both ids are read for every row, but only one is stored, chosen by the control dimension
        // compared without case. OPER_MATER and OPER_MATERGRP add the operator, OPERGRP_MATER and
        // OPERGRP_MATERGRP add the operator group, and any other value, including null, adds
        // nothing.
        Long operatorId = row.getLong("operator");
        Long operatorGroupId = row.getLong("operatorgroup");
        // 业务操作员管理物料或者物料组
        if ("OPER_MATER".equalsIgnoreCase(controlDimension) || "OPER_MATERGRP".equalsIgnoreCase(controlDimension)) {
            opByMaterialOrMaterialGroupSet.add(operatorId);
        }
        // 业务操作员组管理物料或者物料组
        else if ("OPERGRP_MATER".equalsIgnoreCase(controlDimension) || "OPERGRP_MATERGRP".equalsIgnoreCase(controlDimension)) {
            opGroupByMaterialOrMaterialGroupSet.add(operatorGroupId);
        }
    }

}
