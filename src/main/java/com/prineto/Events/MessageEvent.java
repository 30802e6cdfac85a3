/*
 * Mutable carrier for one event: an EventType integer code plus an optional title and text. Each
 * constructor fills more fields than the one before it. Fields it does not set stay null, and the
 * type stays 0, which matches EventType.ERROR.
 */
package com.prineto.Events;

public class MessageEvent {
    private int eventType;
    private String messageTitle;
    private String messageContent;

    public MessageEvent() {}

    public MessageEvent(int type) {
        eventType = type;
    }

    /**
     * Leaves the title null; BackstageActivity reads only the content when it shows a message.
     */
    public MessageEvent(int type, String message) {
        eventType = type;
        messageContent = message;
    }

    public MessageEvent(int type, String title, String message) {
        eventType = type;
        messageTitle = title;
        messageContent = message;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }
}
