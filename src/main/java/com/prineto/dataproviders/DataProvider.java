/*
 * Keeps the app's user data in one singleton: account, profile, preferences, contact lists,
 * notifications and cached media times. The singleton is persisted as a single JSON blob through
 * SettingsController under the key object_data_provider. getInstance restores it from that blob on
 * first use or builds an empty one. Changes stay in memory until save() writes the whole object
 * back. It also assembles outgoing call data from the account and profile.
 */
package com.prineto.dataproviders;

import android.content.Context;
import android.util.SparseArray;

import com.prineto.controllers.AppController;
import com.prineto.controllers.SettingsController;
import com.prineto.services.AgoraServiceWrapper;
import com.prineto.utils.Helpers;

import java.util.ArrayList;

/* Singleton Pattern */

public class DataProvider {

	private UserAccount mUserAccount;
	private UserActivity mUserActivity;
	private UserProfile mUserProfile;
	private UserPreferences mUserPreferences;
	private TempSettings mTempSettings;

	private ArrayList<UserProfile> mContacts;

	private ArrayList<UserProfile> mFindFriends;
	
	private ArrayList<UserProfile> mAdmirers;
	private ContactsCount mContactsCount;

	private SparseArray<Notification> mNotifications;

	private SparseArray<String> mCachedMediaCreatedOn;

	private static DataProvider mInstance = null;

	private DataProvider() {
		super();

		mUserAccount = new UserAccount();
		mUserActivity = new UserActivity();
		mUserProfile = new UserProfile();
		mUserPreferences = new UserPreferences();
		// Unlike the other fields this one starts as null, so callers of getTempSettings must
		// handle null.
		mTempSettings = null;
		mContacts = new ArrayList<>();

		mFindFriends = new ArrayList<>();
		
		mAdmirers = new ArrayList<>();
		mContactsCount = new ContactsCount();

		mNotifications = new SparseArray<>();
		mCachedMediaCreatedOn = new SparseArray<>();
	}

	/**
	 * Synchronized so the load from preferences runs once, and later calls return the cached
	 * object.
	 */
	public static synchronized DataProvider getInstance() {
		if (mInstance == null)
			mInstance = load();
		return mInstance;
	}

	/**
	 * Gson rebuilds the object from the stored JSON, and static fields such as mInstance are not
	 * part of it. If nothing was stored, a new empty provider is returned. A stored blob that
	 * fails to parse throws IllegalArgumentException out of getInstance.
	 */
	private static DataProvider load() {
		mInstance = SettingsController.getInstance(AppController.getInstance().getContext())
				.getObject("object_data_provider", DataProvider.class);
		return (mInstance == null) ? new DataProvider() : mInstance;
	}

	/**
	 * Always writes the singleton, not necessarily this, and replaces the whole stored blob.
	 */
	public void save() {
		SettingsController.getInstance(AppController.getInstance().getContext())
				.setObject("object_data_provider", DataProvider.getInstance());
	}

	public UserAccount getUserAccount() {
		return mUserAccount;
	}

	public void setUserAccount(UserAccount userAccount) {
		this.mUserAccount = userAccount;
	}

	public UserActivity getUserActivity() {
		return mUserActivity;
	}

	public void setUserActivity(UserActivity userActivity) {
		this.mUserActivity = userActivity;
	}

	public UserProfile getUserProfile() {
		return mUserProfile;
	}

	public void setUserProfile(UserProfile userProfile) {
		this.mUserProfile = userProfile;
	}

	public UserPreferences getUserPreferences() {
		return mUserPreferences;
	}

	public void setUserPreferences(UserPreferences userPreferences) {
		this.mUserPreferences = userPreferences;
	}

	public void setTempSettings(TempSettings tempSettings) {
		this.mTempSettings = tempSettings;
	}

	public TempSettings getTempSettings() {
		return mTempSettings;
	}

	public void setContacts(ArrayList<UserProfile> contacts) {
		this.mContacts = contacts;
	}

	public ArrayList<UserProfile> getContacts() {
		return mContacts;
	}

	public void setAdmirers(ArrayList<UserProfile> admirers) {
		this.mAdmirers = admirers;
	}

	public ArrayList<UserProfile> getAdmirers() {
		return mAdmirers;
	}

	/**
	 * Linear scan that returns the first admirer with that id, or null. An id of 0 returns null at
	 * once, and admirers whose id is 0 are never matched.
	 */
	public UserProfile getAdmirer(long userId) {

		UserProfile selectedUser = null;

		if (userId != 0L) {
			for (UserProfile userProfile : mAdmirers) {
				if (userProfile.getUserID() != 0L) {
					if (userProfile.getUserID() == userId) {
						selectedUser = userProfile;
						break;
					}
				}
			}
		}

		return selectedUser;
	}

	/**
	 * Same search as getAdmirer but returns the position. For admirers with ids 7, 9 and 12,
	 * asking for 9 gives 1, and asking for 5 or 0 gives -1.
	 */
	public int getAdmirerIndex(long userId) {

		int selectedUserIndex = -1;

		if (userId != 0L) {
			for (int i = 0; i < mAdmirers.size(); i++) {
				if (mAdmirers.get(i).getUserID() == userId) {
					selectedUserIndex = i;
					break;
				}
			}
		}

		return selectedUserIndex;
	}

	public void setFindFriends(ArrayList<UserProfile> findFriends) {
		this.mFindFriends = findFriends;
	}

	public ArrayList<UserProfile> getFindFriends() {
		return mFindFriends;
	}

	/**
	 * Reads the current user from the singleton and copies the id, first name and photo URL, plus
	 * the given call type, into a CallJsonData. It returns whatever string
	 * Helpers.fromObjectToJson makes of it.
	 */
	public String getCallJsonData(int callType) {

		CallJsonData mCallJsonData = new CallJsonData();
		mCallJsonData.setUserId(DataProvider.getInstance().getUserAccount().getUserID());
		mCallJsonData.setFirstName(DataProvider.getInstance().getUserProfile().getFirstName());
		mCallJsonData.setMediaUrlImage(DataProvider.getInstance().getUserProfile().getMediaUrlPhoto());
		mCallJsonData.setCallType(callType);

		return Helpers.fromObjectToJson(mCallJsonData);
	}

	/**
	 * Builds call details for the local user as the Sender side of the given channel. Unlike
	 * getCallJsonData, it also carries email, last name and video URL.
	 */
	public CallerData getCallerData(String channelId, int callType) {

		CallerData callerData = new CallerData();
		callerData.setChannelId(channelId);
		callerData.setCallType(callType);
		callerData.setCallerType(AgoraServiceWrapper.CallerType.Sender);
		callerData.setUserID(DataProvider.getInstance().getUserAccount().getUserID());
		callerData.setEmail(DataProvider.getInstance().getUserAccount().getEmail());
		callerData.setFirstName(DataProvider.getInstance().getUserProfile().getFirstName());
		callerData.setLastName(DataProvider.getInstance().getUserProfile().getLastName());
		callerData.setMediaUrlImage(DataProvider.getInstance().getUserProfile().getMediaUrlPhoto());
		callerData.setMediaUrlVideo(DataProvider.getInstance().getUserProfile().getMediaUrlVideo());

		return callerData;
	}

	public SparseArray<Notification> getNotifications() {
		return mNotifications;
	}

	/**
	 * Id 0 is ignored. Otherwise the notification_id setting is reset to 0, the entry is deleted
	 * from the map (an absent id is skipped by SparseArray.delete) and the whole provider is
	 * saved.
	 */
	public void removeNotification(Context context, int notificationId){

		if(notificationId != 0) {
			SettingsController.getInstance(context).setValue("notification_id", 0);
			getInstance().getNotifications().delete(notificationId);
			getInstance().save();
		}
	}

	public SparseArray<String> getCachedMediaCreatedOn() {
		return mCachedMediaCreatedOn;
	}

	public ContactsCount getContactsCount() {
		return mContactsCount;
	}

	public void setContactsCount(ContactsCount ContactsCount) {
		this.mContactsCount = ContactsCount;
	}

}
