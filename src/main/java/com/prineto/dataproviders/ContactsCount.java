/*
 * Holds four contact counts as strings for the shared DataProvider.
 */
package com.prineto.dataproviders;

public class ContactsCount {

	/**
	 * Each count starts as the string "0", so a count never set reads "0" rather than null. The
	 * setters store any string they get without checking that it is a number.
	 */
	private String admirersCount = "0";
	private String friendsCount = "0";
	private String unfriendsCount = "0";
	private String abusersCount = "0";

	public String getAdmirersCount() {
		return admirersCount;
	}

	public void setAdmirersCount(String admirersCount) {
		this.admirersCount = admirersCount;
	}

	public String getFriendsCount() {
		return friendsCount;
	}

	public void setFriendsCount(String friendsCount) {
		this.friendsCount = friendsCount;
	}

	public String getUnfriendsCount() {
		return unfriendsCount;
	}

	public void setUnfriendsCount(String unfriendsCount) {
		this.unfriendsCount = unfriendsCount;
	}

	public String getAbusersCount() {
		return abusersCount;
	}

	public void setAbusersCount(String abusersCount) {
		this.abusersCount = abusersCount;
	}

}
