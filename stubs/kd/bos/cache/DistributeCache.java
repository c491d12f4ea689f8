// Stand-in for the Kingdee Cosmic class kd.bos.cache.DistributeCache: a string cache shared by every session.
package kd.bos.cache;

public interface DistributeCache {

    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
