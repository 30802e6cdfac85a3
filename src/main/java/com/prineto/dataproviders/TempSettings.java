/*
 * Every field has a plain getter and setter with no checks. A string that was never set reads as
 * null, and an unset age reads as 0.
 */
package com.prineto.dataproviders;

public class TempSettings {

	/**
	 * The profile wizard's answers, collected step by step before they are sent to the server.
	 */
	private String firstName;
	private String dateOfBirth;
	private String gender;
	private String lookingForGender;
	private String lookingWhere;
	/**
	 * ageMin and ageMax are set independently, and nothing here keeps ageMin at or below ageMax.
	 */
	private int ageMin;
	private int ageMax;
	/**
	 * Stored as a plain string, so any value is accepted.
	 */
	private String accountStatusType;

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getLookingForGender() {
		return lookingForGender;
	}

	public void setLookingForGender(String lookingForGender) {
		this.lookingForGender = lookingForGender;
	}

	public String getLookingWhere() {
		return lookingWhere;
	}

	public void setLookingWhere(String lookingWhere) {
		this.lookingWhere = lookingWhere;
	}

	public int getAgeMin() {
		return ageMin;
	}

	public void setAgeMin(int ageMin) {
		this.ageMin = ageMin;
	}

	public int getAgeMax() {
		return ageMax;
	}

	public void setAgeMax(int ageMax) {
		this.ageMax = ageMax;
	}

	public String getAccountStatusType() {
		return accountStatusType;
	}

	public void setAccountStatusType(String accountStatusType) {
		this.accountStatusType = accountStatusType;
	}

}
