/*
 * Holds the server endpoint addresses as constants. A scheme, host and slash are joined into
 * BASE_URI, and each endpoint is BASE_URI followed by a single path name, so changing the scheme
 * or host moves every endpoint at once.
 */
package com.prineto.network;

public class ApiUri {
    private final static String SCHEME = "https://";
    private final static String HOST = "api-server.example:7007";
    private final static String SLASH = "/";

    /**
     * Ends with a slash, so endpoint names are appended without one; e.g. the logout constant is
     * the base followed directly by 'logout'.
     */
    public final static String BASE_URI = SCHEME + HOST + SLASH;

    public final static String FETCH_USER_CONTACTS_COUNT = BASE_URI + "fetchUserContactsCount";
    public final static String FIND_USER_CONTACTS = BASE_URI + "findUserContacts";
    public final static String FIND_USERS = BASE_URI + "findUsers";
    public final static String FIND_USER_BY_ID = BASE_URI + "findUserByID";
    /**
     * Numbered variants such as login2 and login3 are separate paths from login, and each constant
     * points only at the path name it appends.
     */
    public final static String LOGIN2 = BASE_URI + "login2";
    public final static String LOGIN3 = BASE_URI + "login3";
    public final static String UPDATE_USER_ACCOUNT2 = BASE_URI + "updateUserAccount2";
    public final static String UPDATE_USER_ACTIVITY2 = BASE_URI + "updateUserActivity2";
    public final static String SET_USER_CONTACT = BASE_URI + "setUserContact";
    public final static String REMOVE_CONTACT = BASE_URI + "removeContact";
    public final static String SET_USER_PREFERENCES = BASE_URI + "setUserPreferences";
    public final static String SET_USER_PROFILE = BASE_URI + "setUserProfile";
    public final static String LOGOUT = BASE_URI + "logout";
    public final static String LOG_MESSAGE = BASE_URI + "logMessage";
    public final static String API_METHODS = BASE_URI + "api";
    public final static String AUTHENTICATE_USER = BASE_URI + "authenticateUser";
    public final static String UPDATE_USER = BASE_URI + "updateUser";
    public final static String UPDATE_USER_ACCOUNT = BASE_URI + "updateUserAccount";
    public final static String LOGIN = BASE_URI + "login";
    public final static String UPDATE_USER_ACTIVITY = BASE_URI + "updateUserActivity";
    public final static String REPORT_ABUSE = BASE_URI + "reportAbuse";
    public final static String SEND_PUSH_NOTIFICATION = BASE_URI + "sendPushNotification";
    /**
     * The constant name differs from its path: VOIP_PUSH_NOTIFICATION points at
     * sendVoipPushNotification.
     */
    public final static String VOIP_PUSH_NOTIFICATION = BASE_URI + "sendVoipPushNotification";
}
