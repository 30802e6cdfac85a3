// Stand-in for AndroidVideoCache's proxy server: no local proxy; a media URL is downloaded (or a
// local file copied) into the cache folder on a worker, and the cached file is served once complete.
// An S3 object URL (https://<...amazonaws.com>/<bucket>/<key>) is read from the AWS stand-in's local
// bucket folder (see AmazonS3Client), where uploads go.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpProxyCacheServer {
    private final File cacheRoot, filesDir;
    private final FileNameGenerator fileNameGenerator;
    private final Map<String, List<CacheListener>> listeners = new ConcurrentHashMap<>();
    private final Set<String> caching = ConcurrentHashMap.newKeySet();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService workers = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "HttpProxyCacheServer");
        t.setDaemon(true);
        return t;
    });

    private HttpProxyCacheServer(Builder builder) {
        cacheRoot = builder.cacheRoot;
        filesDir = builder.filesDir;
        fileNameGenerator = builder.fileNameGenerator;
    }

    /** The cached file's URI once complete; else the original URL, and caching starts. */
    public String getProxyUrl(String url) {
        if (isCached(url))
            return Uri.fromFile(cacheFile(url)).toString();
        if (caching.add(url))
            workers.execute(() -> fetch(url));
        // Where the library would hand back its local proxy URL and stream from the cache as it
        // fills, this stub returns the original URL, so a player reads it directly while the
        // worker downloads its own copy.
        return url;
    }

    public boolean isCached(String url) {
        return cacheFile(url).isFile();
    }

    public void registerCacheListener(CacheListener listener, String url) {
        listeners.computeIfAbsent(url, u -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void unregisterCacheListener(CacheListener listener) {
        for (List<CacheListener> list : listeners.values())
            list.remove(listener);
    }

    /** Stops caching; unfinished downloads are dropped. */
    public void shutdown() {
        workers.shutdownNow();
        listeners.clear();
    }

    private File cacheFile(String url) {
        return new File(cacheRoot, fileNameGenerator.generate(url));
    }

    /** Writes to "<name>.download" and renames it when complete, so only whole files count. */
    private void fetch(String url) {
        File file = cacheFile(url);
        File partial = new File(file.getPath() + ".download");
        try {
            cacheRoot.mkdirs();
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            InputStream in;
            long total;
            File s3Object = s3Object(uri);
            if (s3Object == null && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (connection.getResponseCode() / 100 != 2)
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                total = connection.getContentLengthLong();
                in = connection.getInputStream();
            } else {
                File source = s3Object != null ? s3Object : new File(scheme == null ? url : uri.getPath());
                total = source.length();
                in = new FileInputStream(source);
            }
            long done = 0;
            int percent = -1;
            try (InputStream input = in; OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[64 * 1024];
                for (int n; (n = input.read(buffer)) > 0; ) {
                    if (Thread.interrupted())
                        throw new IOException("caching stopped");
                    out.write(buffer, 0, n);
                    done += n;
                    // One report per whole percent while the length is known.
                    if (total > 0 && (int) (done * 100 / total) != percent && done < total) {
                        percent = (int) (done * 100 / total);
                        report(partial, url, percent);
                    }
                }
            }
            if (!partial.renameTo(file))
                throw new IOException("can't move " + partial + " to " + file);
            report(file, url, 100);
        } catch (IOException e) {
            partial.delete();
            android.util.Log.e("HttpProxyCacheServer", "Caching " + url + " failed: " + e);
        } finally {
            caching.remove(url);
        }
    }

    private File s3Object(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (uri.getHost() == null || !uri.getHost().endsWith("amazonaws.com") || segments.size() < 2)
            return null;
        String dir = System.getProperty("aws.bucket.dir");
        File bucket = dir != null ? new File(dir) : new File(new File(filesDir, "s3"), segments.get(0));
        return new File(bucket, uri.getPath().substring(segments.get(0).length() + 2));
    }

    private void report(final File file, final String url, final int percents) {
        main.post(() -> {
            List<CacheListener> list = listeners.get(url);
            if (list != null)
                for (CacheListener listener : list)
                    listener.onCacheAvailable(file, url, percents);
        });
    }

    /**
     * This stub never evicts anything; the library's default builder caps the cache at 512 MB and
     * deletes the least recently used files.
     */
    public static final class Builder {
        private final File cacheRoot, filesDir;
        /**
         * The library's default names a file by the MD5 of the URL plus its extension; this stub
         * uses the hex of String.hashCode with no extension, so two different URLs can share one
         * cache file.
         */
        private FileNameGenerator fileNameGenerator = url -> Integer.toHexString(url.hashCode());

        /** Caches into "video-cache" in the external cache folder, or the internal one without it. */
        public Builder(Context context) {
            File dir = context.getExternalCacheDir();
            cacheRoot = new File(dir != null ? dir : context.getCacheDir(), "video-cache");
            filesDir = context.getFilesDir();
        }

        public Builder fileNameGenerator(FileNameGenerator fileNameGenerator) {
            this.fileNameGenerator = fileNameGenerator;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
