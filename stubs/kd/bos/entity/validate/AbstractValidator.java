// Stand-in for the Kingdee Cosmic class kd.bos.entity.validate.AbstractValidator: base of operation validators.
package kd.bos.entity.validate;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {
    private String entityKey;
    private ExtendedDataEntity[] dataEntities;
    private List<String> errors;

    /** Called by the operation engine before validate(). */
    public void init(String entityKey, ExtendedDataEntity[] dataEntities, List<String> errors) {
        this.entityKey = entityKey;
        this.dataEntities = dataEntities;
        this.errors = errors;
    }

    public Set<String> preparePropertys() {
        return new HashSet<>();
    }

    public abstract void validate();

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public String getEntityKey() {
        return entityKey;
    }

    /**
     * Ignores the entity and keeps only the message; the platform ties each error to its data row.
     */
    public void addErrorMessage(ExtendedDataEntity entity, String message) {
        errors.add(message);
    }
}
