// Stand-in for the Kingdee Cosmic class kd.bos.entity.filter.FilterField: a field offered for filters, with its full name and caption.
package kd.bos.entity.filter;

public class FilterField {
    private final String entityKey;
    private final String fullFieldName;
    private final String fullFieldCaption;

    public FilterField(String entityKey, String fullFieldName, String fullFieldCaption) {
        this.entityKey = entityKey;
        this.fullFieldName = fullFieldName;
        this.fullFieldCaption = fullFieldCaption;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public String getFullFieldName() {
        return fullFieldName;
    }

    public String getFullFieldCaption() {
        return fullFieldCaption;
    }
}
