package com.miralio.views;

// SKELETON: to be implemented (issue 5)
public class NavDrawerItem {
    public NavDrawerItem(String title, String iconUrl) { }
}
