/*
 * Engines share static state under the sChannels lock: sEngines lists every engine created, and
 * sChannels lists each channel's current members. joinChannel, leave and the video switches change
 * that state and queue the matching callbacks for the engine itself and for its peers. Unlike the
 * SDK, which calls handlers on its own thread, post delivers them on the main looper and drops any
 * that run after the engine is destroyed.
 */
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the Agora RTC engine: no media. Engines created in this process that join the same
 * channel learn of each other through their handlers, which are called on the main looper.
 */
public class RtcEngine {

    private static final List<RtcEngine> sEngines = new ArrayList<>();
    private static final Map<String, List<RtcEngine>> sChannels = new HashMap<>();
    private static final Random sRandom = new Random();

    private final IRtcEngineEventHandler mHandler;
    private String mChannel;
    private int mUid;
    private long mJoinedAt;
    private boolean mVideoEnabled;
    private boolean mPreviewing;
    private boolean mLocalFrameSent;
    private boolean mDestroyed;
    private boolean mSwapWidthAndHeight;

    private RtcEngine(IRtcEngineEventHandler handler) {
        mHandler = handler;
    }

    /** A new engine per call, so a second party can live in the same process. */
    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        RtcEngine engine = new RtcEngine(handler);
        synchronized (sChannels) {
            sEngines.add(engine);
        }
        return engine;
    }

    /** Destroys every engine of the process; peers in their channels see them go offline. */
    public static void destroy() {
        synchronized (sChannels) {
            for (RtcEngine engine : sEngines) {
                engine.mDestroyed = true;
                engine.leave();
            }
            sEngines.clear();
        }
    }

    /**
     * A fixed text here, where the SDK returns its real version string.
     */
    public static String getSdkVersion() {
        return "stand-in";
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setLogFile(String filePath) {
        return 0;
    }

    public int enableAudio() {
        return 0;
    }

    public int disableAudio() {
        return 0;
    }

    public int enableVideo() {
        synchronized (sChannels) {
            mVideoEnabled = true;
            startLocalVideo();
        }
        return 0;
    }

    public int disableVideo() {
        synchronized (sChannels) {
            mVideoEnabled = false;
            mLocalFrameSent = false;
        }
        return 0;
    }

    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        mSwapWidthAndHeight = swapWidthAndHeight;
        return 0;
    }

    /**
     * The canvas is ignored and nothing is drawn, whereas the SDK renders the uid's video into the
     * given view.
     */
    public int setupLocalVideo(VideoCanvas local) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        return 0;
    }

    public int startPreview() {
        synchronized (sChannels) {
            mPreviewing = true;
            startLocalVideo();
        }
        return 0;
    }

    public int stopPreview() {
        synchronized (sChannels) {
            mPreviewing = false;
            if (mChannel == null)
                mLocalFrameSent = false;
        }
        return 0;
    }

    public int joinChannel(String channelKey, String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null || channelName.isEmpty())
            return -Constants.ERR_INVALID_ARGUMENT;

        synchronized (sChannels) {
            if (mChannel != null)
                return -Constants.ERR_JOIN_CHANNEL_REJECTED;

            mChannel = channelName;
            mUid = optionalUid != 0 ? optionalUid : 1 + sRandom.nextInt(Integer.MAX_VALUE - 1);
            mJoinedAt = SystemClock.elapsedRealtime();

            List<RtcEngine> members = sChannels.get(channelName);
            if (members == null) {
                members = new ArrayList<>();
                sChannels.put(channelName, members);
            }

            final String channel = mChannel;
            final int uid = mUid;
            post(this, () -> mHandler.onJoinChannelSuccess(channel, uid, 0));
            startLocalVideo();

            for (final RtcEngine peer : members) {
                final int peerUid = peer.mUid;
                post(this, () -> mHandler.onUserJoined(peerUid, 0));
                post(peer, () -> peer.mHandler.onUserJoined(uid, peer.elapsed()));
                if (peer.mVideoEnabled)
                    post(this, () -> mHandler.onFirstRemoteVideoDecoded(peerUid, peer.width(), peer.height(), 0));
                if (mVideoEnabled)
                    post(peer, () -> peer.mHandler.onFirstRemoteVideoDecoded(uid, width(), height(), peer.elapsed()));
            }
            members.add(this);
        }
        return 0;
    }

    public int leaveChannel() {
        synchronized (sChannels) {
            leave();
        }
        return 0;
    }

    // Leaves the channel, if any: onLeaveChannel here, onUserOffline at the peers.
    private void leave() {
        if (mChannel == null)
            return;

        List<RtcEngine> members = sChannels.get(mChannel);
        members.remove(this);
        if (members.isEmpty())
            sChannels.remove(mChannel);

        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = elapsed() / 1000;
        stats.users = members.size() + 1;
        post(this, () -> mHandler.onLeaveChannel(stats));

        final int uid = mUid;
        for (final RtcEngine peer : members)
            post(peer, () -> peer.mHandler.onUserOffline(uid, Constants.USER_OFFLINE_QUIT));

        mChannel = null;
        if (!mPreviewing)
            mLocalFrameSent = false;
    }

    // The first local frame comes once the video is on and the camera runs (preview or channel).
    private void startLocalVideo() {
        if (mVideoEnabled && !mLocalFrameSent && (mPreviewing || mChannel != null)) {
            mLocalFrameSent = true;
            post(this, () -> mHandler.onFirstLocalVideoFrame(width(), height(), elapsed()));
        }
    }

    private int width() {
        return mSwapWidthAndHeight ? 480 : 640;
    }

    private int height() {
        return mSwapWidthAndHeight ? 640 : 480;
    }

    private int elapsed() {
        return mChannel == null ? 0 : (int) (SystemClock.elapsedRealtime() - mJoinedAt);
    }

    // Delivers a callback on the main looper, unless the engine is destroyed by then.
    private static void post(final RtcEngine engine, final Runnable callback) {
        if (engine.mHandler == null)
            return;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!engine.mDestroyed)
                callback.run();
        });
    }
}
