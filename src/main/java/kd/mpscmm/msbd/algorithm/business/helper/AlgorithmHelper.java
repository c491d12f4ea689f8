package kd.mpscmm.msbd.algorithm.business.helper;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

// PLACEHOLDER (issue 6 replaces it)
public class AlgorithmHelper {

    public static Map<String, Object> entryCalculate(String entityNumber, DynamicObject entry, String changeProp) {
        throw new UnsupportedOperationException();
    }
}
