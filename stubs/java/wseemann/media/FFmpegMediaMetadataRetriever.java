// Stand-in for the ffmpeg-based metadata retriever: hands on to the platform MediaMetadataRetriever.
package wseemann.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.util.HashMap;
import java.util.Map;

public class FFmpegMediaMetadataRetriever {
    // The string keys the app asks for, as platform keys.
    private static final Map<String, Integer> KEYS = new HashMap<>();
    static {
        KEYS.put("album", MediaMetadataRetriever.METADATA_KEY_ALBUM);
        KEYS.put("artist", MediaMetadataRetriever.METADATA_KEY_ARTIST);
    }

    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    public void setDataSource(String path) {
        retriever.setDataSource(path);
    }

    public void setDataSource(String uri, Map<String, String> headers) {
        if (headers == null || headers.isEmpty())
            retriever.setDataSource(uri);
        else
            retriever.setDataSource(uri, headers);
    }

    public String extractMetadata(String key) {
        Integer platformKey = KEYS.get(key);
        return platformKey == null ? null : retriever.extractMetadata(platformKey);
    }

    /** timeUs in microseconds; the nearest sync frame. */
    public Bitmap getFrameAtTime(long timeUs) {
        return retriever.getFrameAtTime(timeUs);
    }

    public void release() {
        try {
            retriever.release();
        } catch (Exception e) {
            android.util.Log.e("FFmpegMediaMetadataRetriever", "release: " + e);
        }
    }
}
