package com.prineto.dataproviders;

public class UserPreferences {

	/**
	 * A userID of 0 means the preferences were never saved, and the app then runs the profile wizard.
	 */
	private long userID;
	private String martialStatusType;
	private int ageMin;
	private int ageMax;
	private String lookingForGenderType;
	private String lookingWhereType;
	private String moodType;

	public long getUserID() {
		return userID;
	}

	public void setUserID(long userID) {
		this.userID = userID;
	}

	public String getMartialStatusType() {
		return martialStatusType;
	}

	public int getAgeMin() {
		return ageMin;
	}

	public int getAgeMax() {
		return ageMax;
	}

	public String getLookingForGenderType() {
		return lookingForGenderType;
	}

	public String getLookingWhereType() {
		return lookingWhereType;
	}

	public String getMoodType() {
		return moodType;
	}

}
