/*
 * Registers the save-time validator that rejects changing the relation-generation flag of
 * referenced task classifications.
 */
package kd.mpscmm.msbd.workbench.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.mpscmm.msbd.workbench.opplugin.validator.TaskClassificationSaveValidator;

/**
 * @Description 任务分类列表单据保存服务
 */
public class TaskClassificationSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // Added after the parent's validators, so both sets run on save.
        e.addValidator(new TaskClassificationSaveValidator());
    }
}
