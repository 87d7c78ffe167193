/*
 * Holds one inbox notification as data that can only be read, apart from its status: setStatus
 * changes the held instance so a caller can mark it read. toString prints every field.
 */
package com.garrilin.streannott.domain.user;

/**
 * An inbox notification for the user.
 */
public class NotificationDTO {
    private String id;
    private String title;
    private String message;
    /**
     * "unread" until the user has read it.
     */
    private String status;
    private long sentDate;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Takes any string, including null; the class does not check it against "unread" or any other
     * value.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public long getSentDate() {
        return sentDate;
    }

    @Override
    public String toString() {
        return "NotificationDTO{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", message='" + message + '\'' +
                ", status='" + status + '\'' +
                ", sentDate=" + sentDate +
                '}';
    }
}
