// Stand-in for the Kingdee Cosmic class kd.bos.servicehelper.botp.ConvertServiceHelper: BOTP conversion service.
package kd.bos.servicehelper.botp;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.standin.Orm;
import kd.bos.standin.Store;

public class ConvertServiceHelper {

    /**
     * One target bill per source bill, holding the selected entry rows; fields of the same key are copied,
     * the target rows get the source bill number (srcbillnumber) and every target object a new id.
     */
    public static ConvertOperationResult push(PushArgs args) {
        MainEntityType sourceType = EntityMetadataCache.getDataEntityType(args.getSourceEntityNumber());
        MainEntityType targetType = EntityMetadataCache.getDataEntityType(args.getTargetEntityNumber());
        ConvertOperationResult result = new ConvertOperationResult();
        Map<Object, DynamicObject> targets = new LinkedHashMap<>();
        for (ListSelectedRow row : args.getSelectedRows()) {
            DynamicObject source = Orm.loadById(sourceType, row.getPrimaryKeyValue());
            DynamicObject sourceEntry = source == null ? null : source.getDynamicObjectCollection(row.getEntryEntityKey()).stream()
                    .filter(entry -> entry.getPkValue().equals(row.getEntryPrimaryKeyValue())).findFirst().orElse(null);
            if (sourceEntry == null) {
                SourceBillReport report = new SourceBillReport();
                report.setRowInfo(sourceType.getName() + " " + row.getPrimaryKeyValue() + "/" + row.getEntryPrimaryKeyValue() + "：");
                report.setFailMessage("源单或其分录不存在。");
                result.getBillReports().add(report);
                continue;
            }
            DynamicObject target = targets.computeIfAbsent(source.getPkValue(), pk -> copy(source, new DynamicObject(targetType)));
            DynamicObject targetEntry = copy(sourceEntry, target.getDynamicObjectCollection(row.getEntryEntityKey()).addNew());
            targetEntry.set("srcbillnumber", source.getString("billno"));
        }
        result.setSuccess(result.getBillReports().isEmpty());
        if (result.isSuccess()) {
            result.getTargetDataObjects().addAll(targets.values());
        } else {
            result.setMessage("下推失败。");
        }
        return result;
    }

    private static DynamicObject copy(DynamicObject source, DynamicObject target) {
        EntityType sourceType = source.getDataEntityType();
        // Copies by matching field key alone; the platform maps fields through the BOTP conversion
        // rule of the push.
        for (String key : target.getDataEntityType().getFields().keySet()) {
            if (sourceType.getFields().containsKey(key)) {
                target.set(key, source.raw(key));
            }
        }
        target.set("id", Store.newId());
        return target;
    }
}
