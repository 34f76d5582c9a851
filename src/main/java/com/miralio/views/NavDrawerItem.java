package com.miralio.views;

/** A menu row: its localized title and its icon's URL (the text "null" when it has no icon). */
public class NavDrawerItem {
    private final String title;
    private final String iconUrl;

    public NavDrawerItem(String title, String iconUrl) {
        this.title = title;
        this.iconUrl = iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
