package com.miralio.models;

import java.io.Serializable;

// SKELETON: to be implemented (issue 7)
public class GalleryModel implements Serializable {
}
