// Stand-in for the Kingdee Cosmic class kd.bos.servicehelper.basedata.BaseDataRefrenceHelper: base data reference checks.
package kd.bos.servicehelper.basedata;

public class BaseDataRefrenceHelper {

    public static boolean isRefrenced(String entity, Object pkValue) {
        throw new UnsupportedOperationException("stand-in: BaseDataRefrenceHelper.isRefrenced not wired yet");
    }
}
