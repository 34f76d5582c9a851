package com.miralio.models;

import java.io.Serializable;
import java.util.ArrayList;

// SKELETON: to be implemented (issue 6)
public class NoteModel implements Serializable {
    private ArrayList<String> imagePaths = new ArrayList<>();

    public ArrayList<String> getImagePaths() { return imagePaths; }
}
