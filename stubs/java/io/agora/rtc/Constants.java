package io.agora.rtc;

/** Stand-in for the Agora RTC SDK's constants: the ones the app and the stand-in engine use. */
public class Constants {
    public static final int CHANNEL_PROFILE_COMMUNICATION = 0;
    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;

    // onUserOffline reasons
    public static final int USER_OFFLINE_QUIT = 0;

    // error codes, returned negated
    public static final int ERR_INVALID_ARGUMENT = 2;
    public static final int ERR_JOIN_CHANNEL_REJECTED = 17;
}
