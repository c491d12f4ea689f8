// Stand-in for the Kingdee Cosmic class kd.bos.metadata.dao.MetadataDao: metadata data access.
package kd.bos.metadata.dao;

public class MetadataDao {

    public static String getAllPortalAppCache() {
        throw new UnsupportedOperationException("stand-in: MetadataDao.getAllPortalAppCache not wired yet");
    }
}
