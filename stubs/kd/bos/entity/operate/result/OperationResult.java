// Stand-in for the Kingdee Cosmic class kd.bos.entity.operate.result.OperationResult: the outcome of an operation and its errors.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private final List<String> errors = new ArrayList<>();

    public boolean isSuccess() {
        return errors.isEmpty();
    }

    /** The validators' messages; empty when the operation succeeded. */
    public List<String> getErrors() {
        return errors;
    }
}
