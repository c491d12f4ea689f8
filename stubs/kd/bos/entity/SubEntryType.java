// Stand-in for the Kingdee Cosmic class kd.bos.entity.SubEntryType: an entry below an entry.
package kd.bos.entity;

public class SubEntryType extends EntityType {
    public SubEntryType(String name, String table, EntityType parent) {
        super(name, table, parent);
    }
}
