package com.miralio.activities;

// SKELETON: to be implemented
public class ImagePagerActivity extends AveActivity {
}
