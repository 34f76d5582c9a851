package com.miralio.models;

/** A received notification as NotificationUtil stores it with Gson: message, target screen, id, read flag. */
public class NotificationModel {
    private String message, screenId, screenType, uniqueId;
    private boolean read;

    public NotificationModel(String message, String screenId, String screenType) {
        this.message = message;
        this.screenId = screenId;
        this.screenType = screenType;
    }

    public String getUniqueId() { return uniqueId; }
    public void setUniqueId(String uniqueId) { this.uniqueId = uniqueId; }
    public void setRead() { read = true; }
    public boolean isRead() { return read; }
    public String getMessage() { return message; }
    public String getScreenId() { return screenId; }
    public String getScreenType() { return screenType; }
}
