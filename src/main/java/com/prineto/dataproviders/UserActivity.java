/*
 * Holds a user's two status codes as strings; the presence code has a setter, while the account
 * status can only be read.
 */
package com.prineto.dataproviders;

public class UserActivity {

	/**
	 * Holds Lookup.PresenceStatus and Lookup.AccountStatus values.
	 */
	private String onlineStatusType;
	private String accountStatusType;

	public String getOnlineStatusType() {
		return onlineStatusType;
	}

	public void setOnlineStatusType(String onlineStatusType) {
		this.onlineStatusType = onlineStatusType;
	}

	public String getAccountStatusType() {
		return accountStatusType;
	}

}
