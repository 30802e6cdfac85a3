package com.prineto.dataproviders;

public class Notification {

	/**
	 * The source and destination user ids are kept as received, as strings; both are null for a
	 * notification that is not about another user.
	 */
	private int id;
	private String type;
	private String title;
	private String content;
	private String sourceUserId;
	private String destinationUserId;
	private String actionType;

	public Notification(int id, String type, String title, String content, String sourceUserId, String destinationUserId, String actionType) {
		this.id = id;
		this.type = type;
		this.title = title;
		this.content = content;
		this.sourceUserId = sourceUserId;
		this.destinationUserId = destinationUserId;
		this.actionType = actionType;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getSourceUserId() {
		return sourceUserId;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

}
