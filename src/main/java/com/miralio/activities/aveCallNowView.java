package com.miralio.activities;

// SKELETON: to be implemented
public class aveCallNowView extends AveActivity {
}
