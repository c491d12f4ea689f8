// Stand-in for the Kingdee Cosmic class kd.bos.orm.util.CollectionUtils: emptiness check for collections.
package kd.bos.orm.util;

import java.util.Collection;

public class CollectionUtils {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
