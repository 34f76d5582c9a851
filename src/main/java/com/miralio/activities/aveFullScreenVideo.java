package com.miralio.activities;

// SKELETON: to be implemented
public class aveFullScreenVideo extends AveActivity {
}
