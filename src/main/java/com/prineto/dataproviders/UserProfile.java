/*
 * Holds one user's profile as a numeric id plus strings, with no checks or conversions, so dates
 * stay as text. Eight of the fifteen fields have setters. The id, gender, presence, app type, push
 * token, video data and update time have only getters, so they cannot be changed through this
 * class.
 */
package com.prineto.dataproviders;

public class UserProfile {

	/**
	 * dateOfBirth is "yyyy-MM-dd"; the type fields hold the server's codes, e.g. "genderTypeMale".
	 */
	private long userID;
	private String email;
	private String firstName;
	private String lastName;
	/**
	 * Kept as text, so setDateOfBirth does not check the format, and anything comparing dates or
	 * working out an age must parse it first.
	 */
	private String dateOfBirth;
	private String genderType;
	private String mediaUrlPhoto;
	private String mediaUrlVideo;
	private String mediaCaption;
	/**
	 * mediaType is separate from the two media URLs: setting a URL leaves it unchanged, so callers
	 * must update it themselves.
	 */
	private String mediaType;
	private String onlineStatusType;
	private String appType;
	private String pushNotificationToken;
	private String videoApiData;
	private String updatedOnDateTime;

	public long getUserID() {
		return userID;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public String getGenderType() {
		return genderType;
	}

	public String getMediaUrlPhoto() {
		return mediaUrlPhoto;
	}

	public void setMediaUrlPhoto(String mediaUrlPhoto) {
		this.mediaUrlPhoto = mediaUrlPhoto;
	}

	public String getMediaUrlVideo() {
		return mediaUrlVideo;
	}

	public void setMediaUrlVideo(String mediaUrlVideo) {
		this.mediaUrlVideo = mediaUrlVideo;
	}

	public String getMediaCaption() {
		return mediaCaption;
	}

	public void setMediaCaption(String mediaCaption) {
		this.mediaCaption = mediaCaption;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String getOnlineStatusType() {
		return onlineStatusType;
	}

	public String getAppType() {
		return appType;
	}

	public String getPushNotificationToken() {
		return pushNotificationToken;
	}

	public String getVideoApiData() {
		return videoApiData;
	}

	public String getUpdatedOnDateTime() {
		return updatedOnDateTime;
	}

}
