/*
 * Streams media through a lazily built HttpProxyCacheServer, which caches each file on disk under
 * the last path segment of its URL. setMediaForCache ties the parts together. It gets the proxy
 * URL and asks whether the file is fully cached. It then compares the per-user cached-on time kept
 * in DataProvider with the server's last-updated time and deletes a stale copy. Finally it either
 * registers a listener for that userId and records a fresh cached-on time, or drops the user's
 * listener. Listeners sit in a SparseArray keyed by userId so they can be unregistered later.
 * removeCacheListeners clears them and shuts the proxy down, and the next getProxy call builds a
 * new one.
 */
package com.prineto.controllers;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.file.FileNameGenerator;
import com.prineto.dataproviders.DataProvider;
import com.prineto.utils.DateTimeUtils;
import com.prineto.utils.Helpers;

import java.io.File;
import java.io.IOException;

/**
 * Implements CacheListener so that setMediaForCache can register this same instance with the
 * proxy; its onCacheAvailable only logs progress.
 */
public class CacheController implements CacheListener{

    /**
     * Created on the first getInstance call, which is synchronized so that concurrent first calls
     * still yield one instance.
     */
    private static CacheController mInstance = null;
    private final String TAG = CacheController.class.getSimpleName();
    /**
     * Null until the first getProxy or addCacheListener call, and null again after
     * removeCacheListeners shuts the proxy down.
     */
    private HttpProxyCacheServer mProxy = null;
    /**
     * Holds the exact listener object registered for each userId so that removeCacheListener can
     * unregister that object; a put for an existing userId replaces the stored entry.
     */
    private SparseArray<CacheListener> mCacheListeners = new SparseArray<CacheListener>();

    public static synchronized CacheController getInstance() {
        if (mInstance == null) {
            mInstance = new CacheController();
        }
        return mInstance;
    }

    public HttpProxyCacheServer getProxy() {
        // Builds the proxy on first use and reuses it afterwards; after removeCacheListeners has
        // nulled it, this builds a fresh one.
        return mProxy == null ? (mProxy = newProxy()) : mProxy;
    }

    private HttpProxyCacheServer newProxy() {
        // Uses the application context, and VideoFilenameGenerator names each cache file after the
        // URL's last path segment, so a URL ending in /media/clip.mp4 is cached as clip.mp4.
        return new HttpProxyCacheServer.Builder(AppController.getInstance().getContext().getApplicationContext())
                .fileNameGenerator(new VideoFilenameGenerator())
                .build();
    }

    public void addCacheListener(int userId, CacheListener listener, String uri) {

        Helpers.log(Log.ERROR, TAG, "[addCacheListener = " + uri + "]");

        if (mProxy == null) {
            mProxy = newProxy();
        }

        // Registration is per URI, so the listener only hears progress for this one media URL.
        mProxy.registerCacheListener(listener, uri);

        if (mCacheListeners == null) {
            mCacheListeners = new SparseArray<CacheListener>();
        }

        mCacheListeners.put(userId, listener);

        Helpers.log(Log.ERROR, TAG, "[Listeners.size = " + mCacheListeners.size() + "]");
    }

    public void removeCacheListener(int userId) {
        Helpers.log(Log.ERROR, TAG, "[removeCacheListener|userId = " + userId + "]");

        // Does nothing unless a proxy exists and a listener is stored for this userId; it
        // unregisters that stored object first and only then removes the mapping.
        if (mProxy != null && mCacheListeners != null && mCacheListeners.size()!= 0 && mCacheListeners.get(userId)!= null) {
            mProxy.unregisterCacheListener(mCacheListeners.get(userId));
            mCacheListeners.delete(userId);
            Helpers.log(Log.ERROR, TAG, "[Listeners.size = " + mCacheListeners.size() + "]");
        }
    }

    public void removeCacheListeners() {

        Helpers.log(Log.ERROR, TAG, "[removeCacheListeners|Begin|Size] > " + mCacheListeners.size());

        if (mCacheListeners != null) {

            if (mCacheListeners.size() > 0) {
                // Only empties the local map; the proxy shutdown below is what stops the server.
                mCacheListeners.clear();
            }

            if (mProxy != null) {
                mProxy.shutdown();
                // Nulling the field makes the next getProxy or addCacheListener build a new server
                // instead of using the shut-down one.
                mProxy = null;

                Helpers.log(Log.ERROR, TAG, "[removeCacheListeners|End|Size] > " + mCacheListeners.size());
            }
        }
    }

    public boolean getCachedState(String uri) {
        // Reports false rather than building a proxy, so a query made before any proxy exists says
        // not cached.
        return (mProxy == null) ? false : mProxy.isCached(uri);
    }

    public File getCacheFile(Context context, String filename) {

        return new File(context.getExternalCacheDir(), filename);
    }

    public String getProxyUri(String serverUri)  {
        // Returns null for a null URI; otherwise it goes through getProxy, which builds the proxy
        // if needed.
        return (serverUri == null) ? null : getInstance().getProxy().getProxyUrl(serverUri);
    }

    public long getFileLastModified(Context context, String filename) {
        File file = new File(context.getExternalCacheDir(), filename);

        // File.lastModified returns 0 when the file does not exist, so 0 also means "not cached".
        return file.lastModified();
    }

    public SparseArray<CacheListener> getCacheListeners() {
        return mCacheListeners;
    }

    /**
     * Empties dir recursively through delete but keeps dir itself; a missing path, or a listFiles
     * result of null, leaves everything untouched.
     */
    public void cleanDirectory(File dir) throws IOException {

        if (!dir.exists()) { // nothing to do

        } else {
            File[] files = dir.listFiles();
            if (files != null)  {
                for (File file : files) {
                    delete(file);
                }
            }
        }
    }

    public void deleteFile(Context context, String filename)  {

        File file = new File(context.getExternalCacheDir(), filename);

        try {
            delete(file);
        } catch (IOException e) {
            // The IOException is printed and swallowed, so callers cannot tell whether the
            // deletion failed.
            e.printStackTrace();
        }
    }

    private void delete(File file) throws IOException {
        // Regular files are deleted directly; anything else, such as a directory or a missing
        // path, is first emptied and then deleted, and a missing path passes through both steps
        // unchanged.
        if (file.isFile() && file.exists()) {
            deleteOrThrow(file);
        } else {
            cleanDirectory(file);
            deleteOrThrow(file);
        }
    }

    private void deleteOrThrow(File file) throws IOException {
        // A missing file is not an error; only a failed delete of an existing file throws.
        if (file.exists()) {

            boolean isDeleted = file.delete();
            if (!isDeleted) {
                throw new IOException(String.format("File %s can't be deleted", file.getAbsolutePath()));
            }
        }
    }

    public void setMediaForCache(int userId, String serverMediaUri, String serverMediaLastUpdatedTimestamp) {

        // Only proceed if uri is valid and not empty...
        if (serverMediaUri != null && !TextUtils.isEmpty(serverMediaUri)) {

            // Get it from cache if available otherwise save to local cache...
            String proxyUri = CacheController.getInstance().getProxyUri(serverMediaUri);

            // Check local disk if user's media can be played back from disk cache...
            boolean fullyCached = CacheController.getInstance().getCachedState(serverMediaUri);

            // Stays empty when no cached-on time is recorded for the user, and that skips the
            // staleness check below.
            String mediaCachedOnTimestamp = "";

            if (DataProvider.getInstance().getCachedMediaCreatedOn().get(userId) != null) {

                mediaCachedOnTimestamp = DataProvider.getInstance().getCachedMediaCreatedOn().get(userId);
            }

            Helpers.log(Log.ERROR, TAG, "[ServerMedia-Filename = " + Uri.parse(serverMediaUri).getLastPathSegment() + "]");
            Helpers.log(Log.ERROR, TAG, "[ServerMediaUri = " + serverMediaUri + "]");
            Helpers.log(Log.ERROR, TAG, "[ProxyUri = " + proxyUri + "]");
            Helpers.log(Log.ERROR, TAG, "[FullyCached = " + fullyCached + "]");
            Helpers.log(Log.ERROR, TAG, "[MediaCachedOnTimestamp = " + mediaCachedOnTimestamp + "]");
            Helpers.log(Log.ERROR, TAG, "[ServerMediaLastUpdatedTimestamp = " + serverMediaLastUpdatedTimestamp + "]");

            // The staleness check runs only for a fully cached file with both timestamps present;
            // otherwise fullyCached decides alone.
            if (fullyCached && !TextUtils.isEmpty(mediaCachedOnTimestamp) && !TextUtils.isEmpty(serverMediaLastUpdatedTimestamp)) {

                // The cached copy is stale if it was cached before the server media was last updated...
                int compareResult = DateTimeUtils.compare(true, mediaCachedOnTimestamp, serverMediaLastUpdatedTimestamp);

                Helpers.log(Log.ERROR, TAG, "[CompareResult = " + compareResult + "]");

                // SMALLER_FIRST means the copy was cached earlier than the server's last update;
                // for example, a copy cached before the server media changed is dropped.
                if (compareResult == DateTimeUtils.CompareResult.SMALLER_FIRST) {
                    // Clearing the flag sends the flow into the re-register branch below after the
                    // file under video-cache/ in the external cache dir is deleted.
                    fullyCached = false;

                    // Delete...
                    CacheController.getInstance().deleteFile(AppController.getInstance().getContext().getApplicationContext(), "video-cache/" + Uri.parse(proxyUri).getLastPathSegment());

                    Helpers.log(Log.ERROR, TAG, "[Media deleted from cache sandbox]");
                }

            }

            // When the file is not cached or was just invalidated, this instance listens under
            // userId and the current time is stored in the yyyy-MM-dd'T'HH:mm:ss.SSS'Z' pattern
            // and saved; when it is cached and fresh, any listener for the user is removed.
            if (!fullyCached) {
                CacheController.getInstance().addCacheListener(userId, this, serverMediaUri);

                // Store the datetime of when media was cached...
                DataProvider.getInstance().getCachedMediaCreatedOn().put(userId, DateTimeUtils.getCurrentDate(true, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
                DataProvider.getInstance().save();
            } else {
                CacheController.getInstance().removeCacheListener(userId);
            }
        }
    }

    /**
     * Uses only the last path segment, so two URLs that end in the same segment under different
     * paths share one cache file, and any query string is ignored.
     */
    public class VideoFilenameGenerator implements FileNameGenerator {
        @Override
        public String generate(String url) {
            Uri uri = Uri.parse(url);
            return uri.getLastPathSegment();
        }
    }

    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {

        Helpers.log(Log.ERROR, TAG, "[onCacheAvailable-cacheFile : " + cacheFile + " url : " + url + " percentsAvailable : " + percentsAvailable);
    }
}
