// Stand-in engine: runs an entity operation declared in metadata: its op plug-ins' validators, then save, delete or a status change (a close operation the form view carries out).
package kd.bos.standin;

import java.util.List;

import org.dom4j.Element;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;

/**
 * Of an operation plug-in's events only onAddValidators is raised here, once per plug-in on a new
 * instance, and the validators run before any write; the platform's other operation events, such
 * as beforeExecuteOperationTransaction, are never called.
 */
public class Operations {
    /** An operation that the metadata does not declare does nothing and succeeds. */
    public static OperationResult run(Meta meta, String key, List<DynamicObject> targets) {
        OperationResult result = new OperationResult();
        Element operation = meta.operations.get(key);
        if (operation == null) {
            return result;
        }
        AddValidatorsEventArgs args = new AddValidatorsEventArgs();
        for (String className : Meta.split(operation.attributeValue("plugins"))) {
            try {
                ((AbstractOperationServicePlugIn) Class.forName(className).newInstance()).onAddValidators(args);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("op plug-in " + className, e);
            }
        }
        ExtendedDataEntity[] entities = new ExtendedDataEntity[targets.size()];
        for (int i = 0; i < entities.length; i++) {
            entities[i] = new ExtendedDataEntity(targets.get(i));
        }
        for (AbstractValidator validator : args.getValidators()) {
            validator.init(meta.number, entities, result.getErrors());
            validator.preparePropertys();
            validator.validate();
        }
        if (!result.isSuccess()) {
            return result;
        }
        String type = operation.attributeValue("type", "donothing");
        for (DynamicObject obj : targets) {
            if ("status".equals(type)) {
                obj.set(operation.attributeValue("field"), operation.attributeValue("value"));
            }
            if ("delete".equals(type)) {
                Orm.delete(meta.entity, obj.getPkValue());
            } else if (!"donothing".equals(type) && !"close".equals(type)) {
                Orm.save(obj);
            }
        }
        return result;
    }
}
