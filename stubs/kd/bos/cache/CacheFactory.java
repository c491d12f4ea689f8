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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.standin.Host;

public class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory();

    private final TempFileCache tempFileCache = new MemoryTempFileCache();

    private final Map<String, String> shared = new ConcurrentHashMap<>();

    static {
        Host.onReset(COMMON.shared::clear);
    }

    private CacheFactory() {
    }

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public TempFileCache getTempFileCache() {
        return tempFileCache;
    }

    /** The cache shared by every session; own code keeps derived data in it (the workbench's shared scheme ids). */
    public DistributeCache getDistributeCache() {
        return new DistributeCache() {
            @Override
            public String get(String key) {
                return shared.get(key);
            }

            @Override
            public void put(String key, String value) {
                shared.put(key, value);
            }

            @Override
            public void remove(String key) {
                shared.remove(key);
            }
        };
    }

    private static final class MemoryTempFileCache implements TempFileCache {

        private final Map<String, byte[]> files = new ConcurrentHashMap<>();

        /**
         * The timeout is ignored in this stub, so a file stays until removed; in Cosmic the file
         * expires after that many seconds.
         */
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
            files.put(key(url), out.toByteArray());
            return url;
        }

        @Override
        public InputStream getInputStream(String url) {
            if (url == null) {
                return null;
            }
            byte[] data = files.get(key(url));
            return data == null ? null : new ByteArrayInputStream(data);
        }

        /** A file is found by the id in its URL, whatever parameters a page appended to it (appId, fId...). */
        private static String key(String url) {
            Matcher id = Pattern.compile("[?&]id=([^&]+)").matcher(url);
            return id.find() ? id.group(1) : url;
        }

        @Override
        public void remove(String url) {
            if (url != null) {
                files.remove(key(url));
            }
        }
    }
}
