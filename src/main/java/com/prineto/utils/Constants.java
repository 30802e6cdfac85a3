/*
 * Groups the app's fixed names and settings into nested holders: intent extra keys, network type
 * codes, preference keys, app-wide values, legal page links, broadcast action names, font asset
 * paths and pager setup. Several fields are non-final statics, so code can reassign them at
 * runtime and every reader then sees the new value.
 */
package com.prineto.utils;

public class Constants {
    /**
     * Keys for values passed as intent extras; their spelling and case differ from key to key, so
     * each must be used exactly as written.
     */
    public static class IntentDataKey {
        public static final String USERNAME = "USERNAME";
        public static final String USER_ID = "user_id";
        public static final String UID = "UID";
        public static final String CHANNEL_ID = "CHANNEL_ID";
        public static final String MESSAGE = "MESSAGE";
        public static final String WEB_VIEW_URI = "uri_web_view";
        public static final String VIEW_INDEX = "view_index";
        public static final String IS_TRIGGER_AFTER_DELAY = "is_trigger_after_delay";
        public static final String INFO_POPUP_TYPE = "info_popup_type";
        public static final String INFO_POPUP_EXTRAS = "info_popup_extras";
        public static final String ABUSER_ID = "abuser_id";
        public static final String MEDIA_URI = "media_uri";
        public static final String RECORDED_PROFILE_VIDEO_NAME = "profile_video_name";
        public static final String LAST_UPDATE_ON_DATE_TIME = "last_updated_on_date_time";
    }

    /**
     * Codes for the current connection type, with 0 meaning no connection.
     */
    public static class Network {
        public static final int TYPE_NOT_CONNECTED = 0;
        public static final int TYPE_WIFI = 1;
        public static final int TYPE_MOBILE = 2;
    }

    /**
     * Keys for values kept in stored preferences.
     */
    public static class PreferenceKey {
        public static final String USERNAME = "username";
        public static final String PASSWORD = "password";
        public static final String LOGIN_TYPE = "LOGIN_TYPE";
        public static final String ACCOUNT_STATUS = "account_status";
        public static final String IS_UUID_MISMATCHED = "is_uuid_mismatched";
        public static final String LAST_PRESENCE_STATE_TO_SERVER_TIME_MILLIS = "last_presence_state_to_server_time_millis";
        public static final String SELECTED_NOTIFICATION_ID = "notification_id";
        public static final String IS_RESUME = "is_resume";
        public static final String IS_PERSONAL_LOGGED_IN = "is_personal_logged_in";
        public static final String IS_NEED_TO_SERVER_LOGIN = "is_need_to_server_login";
        public static final String IS_FIRST_LAUNCH = "is_first_launch";
        public static final String IS_BACKGROUND_RUNNING = "is_background_running";
        public static final String IS_PAUSE = "is_pause";
        public static final String IS_KILLED = "is_killed";
        public static final String IS_IN_CALL = "is_in_call";
        public static final String OBJECT_DATA_PROVIDER = "object_data_provider";

        /**
         * These four keys are written together by AwsS3FileTransferUtil.setPreferencesData to hold
         * the latest upload event; UPLOADING_STATE holds a TransferState ordinal.
         */
        public static final String UPLOADING_ID = "uploading_id";
        public static final String UPLOADING_STATE = "uploading_state";
        public static final String UPLOADING_PROGRESS_MESSAGE = "uploading_progress_message";
        public static final String UPLOADING_PROGRESS_PERCENT = "uploading_progress_percent";
    }

    /**
     * Mixes final constants with mutable statics such as SCALE_DENSITY, the screen sizes and the
     * bucket name, which start at the values shown and may be reassigned.
     */
    public static class App {

        public static String PACKAGE_NAME = "com.prineto";
        public static String APP_TYPE_ANDROID = "appTypeAndroid";
        public static String APP_TYPE_IOS = "appTypeiOS";
        public static final String FIREBASE_TOPIC_ANDROID = "prinetoAndroid";
        public static final String FIREBASE_TOPIC_NEWS = "prinetoNews";

        public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
        /**
         * Uses the same bucket name as AWS_S3_BUCKET, so the two must change together.
         */
        public static final String SERVER_MEDIA_URL = "https://s3-us-west-2.amazonaws.com/example-media/";
        public static final boolean WEB_VIEW_JAVASCRIPT_ENABLED = true;
        /**
         * Starts at 0 until code assigns the real density.
         */
        public static float SCALE_DENSITY = 0f;
        public static final int PREVIEW_WIDTH = 480;
        public static final int PREVIEW_HEIGHT = 640;
        public static int DEFAULT_SCREEN_WIDTH = 640;
        public static int DEFAULT_SCREEN_HEIGHT = 360;
        /**
         * Fractions of a height, so 0.45 means 45 percent.
         */
        public static double MAX_INTRO_VIDEO_HEIGHT_PERCENT = 0.45;
        public static double LIST_PADDING_HEIGHT_PERCENT = 0.45;
        public static final int MIN_PASSWORD_LENGTH = 8;
        public static final int MAX_INTRO_VIDEO_LENGTH = 10;
        public static final int DEFAULT_MIN_AGE = 18;
        public static final int DEFAULT_MAX_AGE = 100;
        public static int INTRODUCTORY_CALL_LENGTH = 60;
        public static int SHOW_INVITATION_POPUP_AFTER = 30;
        /**
         * Timeouts in milliseconds: 30,000 for the caller and 35,000 for the peer, so the peer
         * waits 5 seconds longer.
         */
        public static final int CALL_INITIATING_TIMEOUT = 30 * 1000;
        public static final int CALL_INITIATING_TIMEOUT_PEER = 35 * 1000;
        /**
         * Bucket that AwsS3FileTransferUtil uploads to and lists.
         */
        public static String AWS_S3_BUCKET = "example-media";
    }

    public static class Uri {
        public static final String TERMS_AND_CONDITIONS = "http://app.example/Prineto/#/termsOfUse/1";
        public static final String PRIVACY_POLICY = "http://app.example/Prineto/#/privacy/1";
    }


    /**
     * Fields of an interface are implicitly public static final, so these action names are
     * constants.
     */
    public interface IntentFilter {
        String COMMUNICATION_SERVICE_STATE_INTENT_ACTION = "com.prineto.COMMUNICATION_SERVICE_STATE_INTENT_ACTION";
        String PRESENCE_STATE_INTENT_ACTION = "com.prineto.PRESENCE_STATE_CHANGE";
        String MOVE_TO_BACK = "com.prineto.MOVE_TO_BACK";
        String NETWORK_CONNECTED = "com.prineto.NETWORK_CONNECTED";
        String NETWORK_DISCONNECT = "com.prineto.NETWORK_DISCONNECT";
        /**
         * Equals the platform's boot-completed broadcast action.
         */
        String BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
    }

    public static String FONT_CHALK_DUSTER = "fonts/chalkDuster.ttf";
    public static String FONT_COURIER_NEW_BOLD = "fonts/courierNewBold.ttf";

    /**
     * Pager page count, which must match the five entries of PAGER_TITLES; SELECTED_PAGE_POSITION
     * indexes those entries from 0.
     */
    public static final int NO_OF_PAGES = 5;
    public static int SELECTED_PAGE_POSITION = 0;
    public static String[] PAGER_TITLES = {"Backstage", "Contacts", "Find", "Admirers", "Profile"};
}
