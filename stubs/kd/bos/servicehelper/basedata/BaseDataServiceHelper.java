// Stand-in for the Kingdee Cosmic class kd.bos.servicehelper.basedata.BaseDataServiceHelper: base data services.
package kd.bos.servicehelper.basedata;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    public static QFilter getBaseDataFilter(String entity, long orgId) {
        throw new UnsupportedOperationException("stand-in: BaseDataServiceHelper.getBaseDataFilter not wired yet");
    }

    public static List<Long> getAssistMUListResult(long materialId, long baseUnitId, String type, Boolean flag) {
        throw new UnsupportedOperationException("stand-in: BaseDataServiceHelper.getAssistMUListResult not wired yet");
    }
}
