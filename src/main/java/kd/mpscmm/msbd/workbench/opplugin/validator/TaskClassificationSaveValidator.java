/*
 * Blocks saving a task classification whose relation-generation flag differs from the stored value
 * while the record is referenced elsewhere. validate collects the primary keys of the incoming
 * records, loads their stored id and flag in one query, and compares each incoming record against
 * its stored copy. Records absent from the database are treated as new and skipped.
 */
package kd.mpscmm.msbd.workbench.opplugin.validator;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataRefrenceHelper;

/**
 * @Description 任务分类的保存校验器，用于被引用判断的
 */
public class TaskClassificationSaveValidator extends AbstractValidator {

    public static final String IS_RELATION_CREATE = "isrelationcreate";

    @Override
    public Set<String> preparePropertys() {
        // Adds the flag to the loaded properties so getBoolean on each incoming record can read
        // it.
        Set<String> fieldSet = super.preparePropertys();
        fieldSet.add(IS_RELATION_CREATE);
        return fieldSet;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (dataEntities == null || dataEntities.length == 0){
            return;
        }
        Set<Object> taskIdSet = getIds(dataEntities);
        String entityKey = this.getEntityKey();
        QFilter qFilter = new QFilter("id", "in", taskIdSet);
        DynamicObjectCollection query = QueryServiceHelper.query(entityKey, "id,isrelationcreate", qFilter.toArray());
        // Keyed by stored id so each incoming record finds its stored copy by primary key in the
        // loop.
        Map<Object, DynamicObject> databaseDataMap = query.stream()
                .collect(Collectors.toMap(account -> account.get("id"), account -> account));
        String errorMsgTpl = ResManager.loadKDString("任务分类“%1$s(%2$s)”，已被引用，不能修改关联生成配置。", "TaskClassificationSaveValidator_0", "mpscmm-msbd-workbench", new Object[0]);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject bizData = dataEntity.getDataEntity();
            Object pkValue = bizData.getPkValue();
            boolean isRelationCreate = bizData.getBoolean(IS_RELATION_CREATE);
            DynamicObject databaseData = databaseDataMap.get(pkValue);
            // 新增的话为空，不需要判断
            if (databaseData != null){
                boolean oldIsRelationCreate = databaseData.getBoolean(IS_RELATION_CREATE);
                boolean refrenced = BaseDataRefrenceHelper.isRefrenced(this.getEntityKey(), pkValue);
                // 关联生成变了且被引用，不允许
                if (isRelationCreate != oldIsRelationCreate && refrenced){
                    this.addErrorMessage(dataEntity, String.format(errorMsgTpl, bizData.get("name"), bizData.get("number")));
                }
            }
        }
    }

    /**
     * Duplicate keys collapse in the set, so each record is queried once.
     */
    private Set<Object> getIds(ExtendedDataEntity[] dataEntities) {
        Set<Object> taskIdSet = new HashSet<>(16);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject bizData = dataEntity.getDataEntity();
            taskIdSet.add(bizData.getPkValue());
        }
        return taskIdSet;
    }
}
