// Stand-in for the Kingdee Cosmic class kd.bos.cache.CacheFactory: access to the in-memory temp file cache.
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory();

    private final TempFileCache tempFileCache = new MemoryTempFileCache();

    private CacheFactory() {
    }

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public TempFileCache getTempFileCache() {
        return tempFileCache;
    }

    private static final class MemoryTempFileCache implements TempFileCache {

        private final Map<String, byte[]> files = new ConcurrentHashMap<>();

        @Override
        public String saveAsUrl(String name, InputStream in, int timeout) {
            Objects.requireNonNull(in, "in");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            try {
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            String url = "tempfile/download.do?configKey=redis.serversForCache&id=tempfile-"
                    + UUID.randomUUID() + "&name=" + name;
            files.put(url, out.toByteArray());
            return url;
        }

        @Override
        public InputStream getInputStream(String url) {
            if (url == null) {
                return null;
            }
            byte[] data = files.get(url);
            return data == null ? null : new ByteArrayInputStream(data);
        }

        @Override
        public void remove(String url) {
            if (url != null) {
                files.remove(url);
            }
        }
    }
}
