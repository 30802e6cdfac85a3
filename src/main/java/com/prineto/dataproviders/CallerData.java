/*
 * Plain holder for the other party in a call: channel, identity, media links and three int codes.
 * Fields are filled through setters and read through getters, with no checks.
 */
package com.prineto.dataproviders;

public class CallerData {

	/**
	 * The other side of a call; callerType is AgoraServiceWrapper.CallerType.
	 */
	private String channelId;
	private String email;
	private String firstName;
	private String lastName;
	private String mediaUrlImage;
	private String mediaUrlVideo;
	/**
	 * userID is a long and uid an int; they are separate fields, and neither is derived from the
	 * other here.
	 */
	private long userID;
	/**
	 * callType and callerType hold int codes, and each reads as 0 until its setter is called.
	 */
	private int callType;
	private int callerType;
	private int uid;

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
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

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getMediaUrlImage() {
		return mediaUrlImage;
	}

	public void setMediaUrlImage(String mediaUrlImage) {
		this.mediaUrlImage = mediaUrlImage;
	}

	public void setMediaUrlVideo(String mediaUrlVideo) {
		this.mediaUrlVideo = mediaUrlVideo;
	}

	public long getUserID() {
		return userID;
	}

	public void setUserID(long userID) {
		this.userID = userID;
	}

	public int getCallType() {
		return callType;
	}

	public void setCallType(int callType) {
		this.callType = callType;
	}

	public int getCallerType() {
		return callerType;
	}

	public void setCallerType(int callerType) {
		this.callerType = callerType;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

}
