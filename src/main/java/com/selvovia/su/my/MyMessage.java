/*
 * Holds one user message in plain fields that are set one by one through the setters and read back
 * through the getters.
 */
package com.selvovia.su.my;

/**
 * One message pushed to the user; date is the server's CreateDate.
 */
public class MyMessage {
    private int id;
    private String message;
    private String messageTitle;
    /**
     * messageType is stored as a raw int; nothing in this class limits it to a range.
     */
    private int messageType;
    private String date;
    /**
     * The default is false, so a message counts as unread until setRead(true); MyMessageAdapter
     * shows the unread label only while this is false.
     */
    private boolean read;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
