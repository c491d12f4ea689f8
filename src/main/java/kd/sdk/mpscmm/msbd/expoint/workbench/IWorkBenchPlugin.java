package kd.sdk.mpscmm.msbd.expoint.workbench;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 工作台任务生成扩展点
 */
public interface IWorkBenchPlugin {

    /**
     * 生成任务时需要加载的单据字段
     */
    Set<String> preparePropertys(String entityNumber, String domainNumber);

    /**
     * 单据（行）对应的业务员和业务组
     */
    BizOperatorAndGroup getBizOperatorAndGroup(DynamicObject bizData, DynamicObject entryRowData, boolean genTaskByEntry);
}
