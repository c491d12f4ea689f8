// Stand-in for the Kingdee Cosmic class kd.bos.entity.botp.runtime.ConvertOperationResult: result of a BOTP push.
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

public class ConvertOperationResult {

    private boolean success;
    private String message;
    private final List<SourceBillReport> billReports = new ArrayList<>();
    private final List<DynamicObject> targetDataObjects = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<SourceBillReport> getBillReports() {
        return billReports;
    }

    /** The target bills the push made (the conversion service adds them). */
    public List<DynamicObject> getTargetDataObjects() {
        return targetDataObjects;
    }

    public List<DynamicObject> loadTargetDataObjects(IRefrencedataProvider refrencedataProvider, MainEntityType targetType) {
        refrencedataProvider.loadRefence(targetDataObjects.toArray(), targetType);
        return targetDataObjects;
    }
}
