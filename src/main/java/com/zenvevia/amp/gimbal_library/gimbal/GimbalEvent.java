/*
 * Holds one immutable log entry that GimbalDAO stores and reads back; the getters return the
 * fields as given, with no copy made of the Date.
 */
package com.zenvevia.amp.gimbal_library.gimbal;

import java.util.Date;

/**
 * One entry of the Gimbal event log: a communication presented for a visit, or a notification
 * clicked.
 */
public class GimbalEvent {

    /**
     * What happened.
     */
    public enum TYPE {
        COMMUNICATION_PRESENTED,
        NOTIFICATION_CLICKED
    }

    private TYPE type;
    private String title;
    private Date date;
    private String description;
    private String url;

    /**
     * Description and url stay null, which GimbalDAO leaves out of the stored JSON and reads back
     * as null.
     */
    public GimbalEvent(TYPE type, String title, Date date) {
        this(type, title, date, null, null);
    }

    public GimbalEvent(TYPE type, String title, Date date, String description, String url) {
        this.type = type;
        this.title = title;
        this.date = date;
        this.description = description;
        this.url = url;
    }

    public TYPE getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public Date getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }
}
