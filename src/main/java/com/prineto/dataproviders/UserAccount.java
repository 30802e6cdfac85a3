/*
 * Plain data holder for the account, kept in DataProvider and saved with it; the setters copy
 * values in without checks or conversion.
 */
package com.prineto.dataproviders;

public class UserAccount {

	/**
	 * A primitive long, so an account never set reports id 0, the value that DataProvider's
	 * admirer lookups reject.
	 */
	private long userID;
	private String email;
	private String uuid;
	private String pushNotificationToken;
	private String subscriptionType;
	/**
	 * Held as text, while mediaValidityDateTimeInSeconds below is a long; nothing here parses or
	 * compares either value.
	 */
	private String subscriptionExpiryDateTimeInSeconds;
	private String accountStatusType;
	/**
	 * Stored as an opaque string whose contents this class never reads.
	 */
	private String videoApiData;
	private String appVersion;
	private long mediaValidityDateTimeInSeconds;

	public long getUserID() {
		return userID;
	}

	public void setUserID(long userID) {
		this.userID = userID;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getPushNotificationToken() {
		return pushNotificationToken;
	}

	public void setPushNotificationToken(String pushNotificationToken) {
		this.pushNotificationToken = pushNotificationToken;
	}

	public String getSubscriptionType() {
		return subscriptionType;
	}

	public void setSubscriptionType(String subscriptionType) {
		this.subscriptionType = subscriptionType;
	}

	public String getSubscriptionExpiryDateTimeInSeconds() {
		return subscriptionExpiryDateTimeInSeconds;
	}

	public void setSubscriptionExpiryDateTimeInSeconds(String subscriptionExpiryDateTimeInSeconds) {
		this.subscriptionExpiryDateTimeInSeconds = subscriptionExpiryDateTimeInSeconds;
	}

	public String getAccountStatusType() {
		return accountStatusType;
	}

	public void setAccountStatusType(String accountStatusType) {
		this.accountStatusType = accountStatusType;
	}

	public String getVideoApiData() {
		return videoApiData;
	}

	public void setVideoApiData(String videoApiData) {
		this.videoApiData = videoApiData;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public long getMediaValidityDateTimeInSeconds() {
		return mediaValidityDateTimeInSeconds;
	}

	public void setMediaValidityDateTimeInSeconds(long mediaValidityDateTimeInSeconds) {
		this.mediaValidityDateTimeInSeconds = mediaValidityDateTimeInSeconds;
	}

}
