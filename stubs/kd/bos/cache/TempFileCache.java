// Stand-in for the Kingdee Cosmic class kd.bos.cache.TempFileCache: temporary file store addressed by URL.
package kd.bos.cache;

import java.io.InputStream;

public interface TempFileCache {

    String saveAsUrl(String name, InputStream in, int timeout);

    InputStream getInputStream(String url);

    void remove(String url);
}
