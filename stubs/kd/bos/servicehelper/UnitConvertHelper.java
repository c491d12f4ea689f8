// Stand-in for the Kingdee Cosmic class kd.bos.servicehelper.UnitConvertHelper: unit-of-measure conversion.
package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class UnitConvertHelper {

    /** The quantity qty of unit B in unit A, through the material's conversions to its base unit (bd_materialunitconv). */
    public static BigDecimal calculateNewQty(BigDecimal qty, long unitIdA, long unitIdB, long materialId, StringBuilder errors) {
        BigDecimal rateA = rate(unitIdA, materialId);
        BigDecimal rateB = rate(unitIdB, materialId);
        if (rateA == null || rateB == null) {
            errors.append("物料的计量单位之间没有换算关系。\n");
            return BigDecimal.ZERO;
        }
        return qty.multiply(rateB).divide(rateA, 10, RoundingMode.HALF_UP);
    }

    /** Base units in one unit; null when the material has no conversion for it. */
    private static BigDecimal rate(long unitId, long materialId) {
        DynamicObject material = QueryServiceHelper.queryOne("bd_material", "baseunit", new QFilter("id", "=", materialId).toArray());
        if (material != null && material.getLong("baseunit") == unitId) {
            return BigDecimal.ONE;
        }
        QFilter filter = new QFilter("material", "=", materialId).and("unit", "=", unitId);
        DynamicObject conversion = QueryServiceHelper.queryOne("bd_materialunitconv", "rate", filter.toArray());
        return conversion == null ? null : conversion.getBigDecimal("rate");
    }
}
