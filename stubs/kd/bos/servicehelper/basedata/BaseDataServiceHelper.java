// Stand-in for the Kingdee Cosmic class kd.bos.servicehelper.basedata.BaseDataServiceHelper: base data services.
package kd.bos.servicehelper.basedata;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BaseDataServiceHelper {

    /** The base data an organisation may use: the rows it created (createorg). */
    public static QFilter getBaseDataFilter(String entity, long orgId) {
        return new QFilter("createorg", "=", orgId);
    }

    /** The units of the material's conversions of this type (1 fixed, 2 floating); flag TRUE: its base unit first. */
    public static List<Long> getAssistMUListResult(long materialId, long baseUnitId, String type, Boolean flag) {
        List<Long> unitIds = new ArrayList<>();
        if (Boolean.TRUE.equals(flag)) {
            unitIds.add(baseUnitId);
        }
        QFilter filter = new QFilter("material", "=", materialId).and("convtype", "=", type);
        for (DynamicObject row : QueryServiceHelper.query("bd_materialunitconv", "unit", filter.toArray())) {
            unitIds.add(row.getLong("unit"));
        }
        return unitIds;
    }
}
