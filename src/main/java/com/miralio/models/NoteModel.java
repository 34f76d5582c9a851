package com.miralio.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

/** One note of a note screen; its id tells it apart from notes with the same text. */
public class NoteModel implements Serializable {
    private String id = UUID.randomUUID().toString();
    private String title = "", text = "";
    private ArrayList<String> imagePaths = new ArrayList<>();

    public String getId() { return id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public ArrayList<String> getImagePaths() { return imagePaths; }
}
