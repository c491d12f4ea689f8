// Stand-in for the Kingdee Cosmic class kd.bos.entity.EntityMetadataCache: entity metadata by number.
package kd.bos.entity;

import kd.bos.standin.Meta;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String entityNumber) {
        return Meta.get(entityNumber).entity;
    }
}
