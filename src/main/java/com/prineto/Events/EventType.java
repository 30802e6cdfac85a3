/*
 * Integer codes naming each kind of app event, carried in MessageEvent's event type and matched in
 * listeners' switch statements; BackstageActivity also reads one from its "view_index" intent
 * extra to pick its first screen. The values run from 0 to 34 with no gaps or repeats. A new code
 * needs an unused number, because a switch with two cases that resolve to the same number does not
 * compile.
 */
package com.prineto.Events;

public class EventType {
    /**
     * Zero is also what MessageEvent's no-argument constructor leaves and what a missing int extra
     * reads as, so an unset code counts as ERROR. In BackstageActivity that value reaches the
     * default branch, which finishes the activity.
     */
    public static final int ERROR = 0;
    public static final int SHOW_MESSAGE = 1;
    public static final int NAVIGATE_TO_SPLASH_SCREEN = 2;
    public static final int NAVIGATE_TO_LOGIN = 3;
    public static final int NAVIGATE_TO_DASHBOARD = 4;
    public static final int NAVIGATE_TO_SETTINGS = 5;
    public static final int NAVIGATE_TO_FIND_FRIENDS = 6;
    public static final int NAVIGATE_TO_PROFILE = 7;
    public static final int NAVIGATE_TO_FIRST_NAME = 8;
    public static final int NAVIGATE_TO_DATE_OF_BIRTH = 9;
    public static final int NAVIGATE_TO_GENDER = 10;
    public static final int NAVIGATE_TO_LOOKING_GENDER = 11;
    public static final int NAVIGATE_TO_LOOKING_WHERE = 12;
    public static final int NAVIGATE_TO_LOOKING_AGE = 13;
    public static final int SDK_LAUNCHED = 14;
    public static final int SERVER_LOGGED_IN = 15;
    public static final int SERVER_LOGOUT = 16;
    public static final int UPDATE_FOOTER_COUNT = 17;
    /**
     * Fired by BackstageActivity.closeThis in place of finishing when back is pressed on an
     * unverified account.
     */
    public static final int CLOSE_APP = 18;
    public static final int CLEAR_GC = 19;
    public static final int NAVIGATE_TO_HOW_TO_USE = 20;
    public static final int NAVIGATE_TO_INTRO_GUIDE = 21;
    public static final int NAVIGATE_TO_SAFE_DATING = 22;
    public static final int NAVIGATE_TO_ABUSE = 23;
    public static final int NAVIGATE_TO_ABOUT = 24;
    public static final int NAVIGATE_TO_PRIVACY_POLICY = 25;
    public static final int NAVIGATE_TO_TERMS_AND_CONDITIONS = 26;
    /**
     * Handled by BackstageActivity, which shows the message content against its fragment
     * container.
     */
    public static final int SHOW_MESSAGE_ON_BACKSTAGE = 27;
    public static final int SHOW_POPUP_MESSAGE = 28;
    public static final int SHOW_UNVERIFIED_ACCOUNT_POPUP_MESSAGE = 29;
    public static final int SHOW_SPECTATOR_ACCOUNT_POPUP_MESSAGE = 30;
    public static final int SHOW_NO_NETWORK_POPUP_MESSAGE = 31;
    public static final int SHOW_AGE_VOLITION_POPUP_MESSAGE = 32;
    public static final int NAVIGATE_TO_SIGN_IN = 33;
    public static final int NAVIGATE_TO_SIGN_UP= 34;
}
