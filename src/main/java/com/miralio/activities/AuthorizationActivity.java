package com.miralio.activities;

// SKELETON: to be implemented
public class AuthorizationActivity extends AveActivity {
}
