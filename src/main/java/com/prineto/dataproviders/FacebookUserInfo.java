package com.prineto.dataproviders;

public class FacebookUserInfo {

	/**
	 * Field names are the Graph /me keys, so Gson fills them from the raw response. birthday is
	 * "MM/dd/yyyy".
	 */
	private String first_name;
	private String last_name;
	private String email;
	private String birthday;
	private AgeRange age_range;

	public String getFirst_name() {
		return first_name;
	}

	public String getLast_name() {
		return last_name;
	}

	public String getEmail() {
		return email;
	}

	public String getBirthday() {
		return birthday;
	}

	private static class AgeRange {
		private int min;
		private int max;
	}

}
