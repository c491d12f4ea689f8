/*
 * Recalculates entry amounts after a quantity change. For each price and amount field pair that
 * the entry's type has, the new amount is quantity times price, rounded to two decimals. Only
 * amounts that differ from the stored value are returned, as a map from field name to new value.
 */
package kd.mpscmm.msbd.algorithm.business.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * <p>分录价格数量联动计算</p>
 */
public class AlgorithmHelper {

    private static final String QTY = "qty";

    /**
     * 单价字段及由其计算的金额字段
     */
    private static final String[][] PRICE_AMOUNT_FIELDS = {{"price", "amount"}, {"priceandtax", "amountandtax"}};

    /**
     * 分录字段变化后重算金额：数量变化时，按分录持有的单价重算对应金额
     *
     * @return 值有变化的字段及其新值
     */
    public static Map<String, Object> entryCalculate(String entityNumber, DynamicObject entry, String changeProp) {
        Map<String, Object> changePropMaps = new HashMap<>(4);
        // Any changed field other than qty returns an empty map, so the caller applies nothing.
        if (!QTY.equals(changeProp)) {
            return changePropMaps;
        }
        Map<String, IDataEntityProperty> fields = entry.getDataEntityType().getFields();
        BigDecimal qty = entry.getBigDecimal(QTY);
        for (String[] priceAmount : PRICE_AMOUNT_FIELDS) {
            // Both fields of a pair must exist on the entry type; an entry without the
            // tax-inclusive fields just skips that pair.
            if (fields.containsKey(priceAmount[0]) && fields.containsKey(priceAmount[1])) {
                // Example: qty 3 and price 1.005 give 3.015, which HALF_UP rounding makes 3.02.
                BigDecimal amount = qty.multiply(entry.getBigDecimal(priceAmount[0])).setScale(2, RoundingMode.HALF_UP);
                // compareTo ignores scale, so a stored 3.020 counts as equal to 3.02 and is not
                // reported.
                if (amount.compareTo(entry.getBigDecimal(priceAmount[1])) != 0) {
                    changePropMaps.put(priceAmount[1], amount);
                }
            }
        }
        return changePropMaps;
    }
}
