// Stand-in for the Kingdee Cosmic class kd.bos.servicehelper.UnitConvertHelper: unit-of-measure conversion.
package kd.bos.servicehelper;

import java.math.BigDecimal;

public class UnitConvertHelper {

    public static BigDecimal calculateNewQty(BigDecimal qty, long unitIdA, long unitIdB, long materialId, StringBuilder errors) {
        throw new UnsupportedOperationException("stand-in: UnitConvertHelper.calculateNewQty not wired yet");
    }
}
