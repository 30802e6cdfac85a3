/*
 * Holds the sender details that DataProvider.getCallJsonData fills in and turns into a string for
 * a call.
 */
package com.prineto.dataproviders;

public class CallJsonData {

	/**
	 * Fields keep short names while accessors use long ones, so any serializer that reads fields
	 * directly emits the short names.
	 */
	private long uid;
	private String fn;
	private String img;
	private int ct;

	public long getUserId() {
		return uid;
	}

	public void setUserId(long userId) {
		this.uid = userId;
	}

	public String getFirstName() {
		return fn;
	}

	public void setFirstName(String firstName) {
		this.fn = firstName;
	}

	public String getMediaUrlImage() {
		return img;
	}

	public void setMediaUrlImage(String mediaUrlImage) {
		this.img = mediaUrlImage;
	}

	public int getCallType() {
		return ct;
	}

	public void setCallType(int callType) {
		this.ct = callType;
	}

}
