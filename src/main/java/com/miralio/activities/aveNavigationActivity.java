package com.miralio.activities;

// SKELETON: to be implemented (issue 5)
public class aveNavigationActivity extends AveMenuActivity {
}
