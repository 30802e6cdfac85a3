package io.agora.rtc;

/**
 * Stand-in for the Agora RTC SDK's event handler: the callbacks the app overrides, all empty.
 * The stand-in RtcEngine calls them on the main looper.
 */
public abstract class IRtcEngineEventHandler {

    /**
     * The SDK's RtcStats carries many more fields, such as sent and received byte counts and CPU
     * usage, while this stub keeps only totalDuration and users.
     */
    public static class RtcStats {
        public int totalDuration; // seconds in the channel
        public int users;         // users in the channel when it was left

        @Override
        public String toString() {
            return "RtcStats{totalDuration=" + totalDuration + ", users=" + users + "}";
        }
    }

    public static class RemoteVideoStats {
        public int uid;
        public int delay;
        public int receivedBitrate;
        public int receivedFrameRate;
        public int rxStreamType;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {}
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {}
    public void onWarning(int warn) {}
    public void onError(int err) {}
    public void onCameraReady() {}
    public void onVideoStopped() {}
    public void onLeaveChannel(RtcStats stats) {}
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {}
    public void onUserJoined(int uid, int elapsed) {}
    public void onUserOffline(int uid, int reason) {}
    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {}
    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {}
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {}
    public void onConnectionLost() {}
    public void onConnectionInterrupted() {}
    public void onStreamMessage(int uid, int streamId, byte[] data) {}
    public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {}
    public void onMediaEngineLoadSuccess() {}
    public void onMediaEngineStartCallSuccess() {}
    public void onAudioRouteChanged(int routing) {}
    public void onAudioQuality(int uid, int quality, short delay, short lost) {}
    public void onRemoteVideoStats(RemoteVideoStats stats) {}
}
