// Stand-in for the Kingdee Cosmic class kd.bos.dataentity.serialization.DcBinder: type binder for DcxmlSerializer: the root element's class and the child elements' classes by simple name.
package kd.bos.dataentity.serialization;

import java.util.HashMap;
import java.util.Map;

public class DcBinder {
    private final Class<?> rootType;
    private final Map<String, Class<?>> types = new HashMap<>();

    public DcBinder(Class<?> rootType, Class<?>... elementTypes) {
        this.rootType = rootType;
        for (Class<?> type : elementTypes) {
            types.put(type.getSimpleName(), type);
        }
    }

    public Class<?> getRootType() {
        return rootType;
    }

    public Class<?> getType(String elementName) {
        return types.get(elementName);
    }
}
