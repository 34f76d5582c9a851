package com.miralio.activities;

// SKELETON: to be implemented
public class VideoActivity extends AveActivity {
}
